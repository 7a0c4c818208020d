package com.syvilin.core.speakers

/**
 * Word lists for auto-generated placeholder speaker names — adjective + animal, never a real name.
 */
object SpeakerNames {
    /**
     * 30 unique adjectives times the 30 unique animals below give 900 distinct adjective-animal
     * pairs.
     */
    @JvmField
    val adjectives = listOf("Amber", "Azure", "Coral", "Crimson", "Golden", "Indigo", "Jade", "Lilac", "Maple", "Misty", "Olive", "Onyx", "Pearl", "Rusty", "Saffron", "Scarlet", "Silver", "Teal", "Velvet", "Violet", "Copper", "Cobalt", "Ivory", "Mint", "Sandy", "Stormy", "Sunny", "Frosty", "Hazel", "Ruby")

    /**
     * Keep each entry a single capitalized word, unique within the list, to preserve that count.
     */
    @JvmField
    val animals = listOf("Falcon", "Otter", "Heron", "Lynx", "Panda", "Fox", "Owl", "Badger", "Dolphin", "Koala", "Raven", "Tiger", "Wolf", "Hare", "Moose", "Puffin", "Seal", "Swan", "Gecko", "Bison", "Crane", "Ibis", "Jaguar", "Lemur", "Marten", "Narwhal", "Orca", "Quokka", "Robin", "Yak")
}
