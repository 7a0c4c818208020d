package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/** Which input a recording prefers; AUTO leaves the choice to Android. */
@Serializable
enum class Microphone(val label: String) {
    AUTO("Automatic"),
    PHONE("Phone microphone"),
    WIRED("Wired headset"),
    USB("USB microphone"),
    BLUETOOTH("Bluetooth headset"),
}
