/*
 * Builds the app's Material 3 theme from a ThemeMode and a dynamic-color flag, and supplies a
 * speaker palette that matches it. isDark turns the mode into a dark-or-light decision.
 * SyviLinTheme uses that decision both to pick the color scheme and to provide the matching
 * speaker palette through a composition local, which speakerColor then reads. When called outside
 * SyviLinTheme, speakerColor gets the local's default, which is the light palette.
 */
package com.syvilin.app.ui.theme

import android.content.res.Configuration
import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.syvilin.core.ai.ThemeMode

private val LightColors = lightColorScheme(
    primary = Color(0xFF4F46E5),
    secondary = Color(0xFF0E7C86),
    tertiary = Color(0xFFB45309),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFC7C4FF),
    secondary = Color(0xFF7FD3DA),
    tertiary = Color(0xFFFFB86B),
)

/** Visually-distinct speaker colors, cycled by speaker index. */
private val SpeakerPalette = listOf(
    Color(0xFF4F46E5), Color(0xFF0E7C86), Color(0xFFB45309), Color(0xFFBE185D),
    Color(0xFF15803D), Color(0xFF7C3AED), Color(0xFF0369A1), Color(0xFFB91C1C),
    Color(0xFF4D7C0F), Color(0xFF9333EA),
)
/**
 * Has the same ten entries as the light palette, so a speaker's index lands on the same slot in
 * both modes.
 */
private val DarkSpeakerPalette = listOf(
    Color(0xFFA5B4FC), Color(0xFF5EEAD4), Color(0xFFFCD34D), Color(0xFFF9A8D4),
    Color(0xFF86EFAC), Color(0xFFC4B5FD), Color(0xFF7DD3FC), Color(0xFFFCA5A5),
    Color(0xFFBEF264), Color(0xFFD8B4FE),
)

private val LocalSpeakerPalette = staticCompositionLocalOf { SpeakerPalette }

/** Stable per-speaker color, cycling through the palette. */
@Composable
fun speakerColor(index: Int): Color {
    val palette = LocalSpeakerPalette.current
    // floorMod keeps negative indexes in range. For example, index -1 picks slot 9 and index 12
    // picks slot 2, whereas plain % would give -1 and throw.
    return palette[Math.floorMod(index, palette.size)]
}

@Composable
fun isDark(mode: ThemeMode): Boolean = when (mode) {
    // Follow the system night mode
    ThemeMode.SYSTEM ->
        (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

@Composable
fun SyviLinTheme(mode: ThemeMode, dynamicColor: Boolean, content: @Composable () -> Unit) {
    val dark = isDark(mode)
    val colorScheme = when {
        // Dynamic schemes exist only from API level S. On older devices the flag is ignored and
        // the static schemes are used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        dark -> DarkColors
        else -> LightColors
    }
    // The palette is provided outside MaterialTheme so that all content sees it.
    CompositionLocalProvider(
        LocalSpeakerPalette provides if (dark) DarkSpeakerPalette else SpeakerPalette,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
