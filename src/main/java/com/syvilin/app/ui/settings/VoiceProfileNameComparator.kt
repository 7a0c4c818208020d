/*
 * Orders voice profiles by name, ignoring case: both names are lowercased with Locale.ROOT, so the
 * ordering does not depend on the device locale.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.speakers.VoiceProfile
import java.util.Locale

class VoiceProfileNameComparator : Comparator<VoiceProfile> {
    override fun compare(a: VoiceProfile?, b: VoiceProfile?): Int {
        // A null profile on either side throws NullPointerException.
        val name = a!!.name
        val lowerCase = name.lowercase(Locale.ROOT)
        val name2 = b!!.name
        val lowerCase2 = name2.lowercase(Locale.ROOT)
        return (lowerCase.compareTo(lowerCase2))
    }
}
