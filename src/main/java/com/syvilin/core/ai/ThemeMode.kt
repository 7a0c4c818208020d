package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/** Light or dark: the phone's own setting, or a fixed choice. */
@Serializable
enum class ThemeMode(val label: String) {
    SYSTEM("Same as the phone"),
    LIGHT("Light"),
    DARK("Dark"),
}
