package com.zoho.cloudspend.widget

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProviders
import androidx.glance.material3.ColorProviders
import androidx.glance.unit.ColorProvider
import com.zoho.cloudspend.ui.theme.AppColor as appColor
import com.zoho.cloudspend.ui.theme.DarkModeSurface as darkModeSurface

/**
 * Maps the widget's colour tokens to Glance [ColorProvider]s.
 *
 * Provides a fixed light/dark Material-3 scheme built on [appColor] plus
 * tone-coded ColorProviders for dynamic state.
 */
internal object ChecksWidgetColors {

    // ── Foreground (text + icon) tones.
    private val red: ColorProvider = ColorProvider(Color(0xFFE0474C))
    private val amber: ColorProvider = ColorProvider(Color(0xFFF2A33A))
    private val green: ColorProvider = ColorProvider(Color(0xFF2FA36B))
    private val blue: ColorProvider = ColorProvider(Color(0xFF3B8BEB))
    /**
     * Same value as onSurfaceVariant in the light scheme.
     */
    private val neutral: ColorProvider = ColorProvider(Color(0xFF6B7280))

    /**
     * These foreground tones are fixed and ignore dark mode. Only tint() varies by mode.
     */
    fun of(tone: Tone): ColorProvider = when (tone) {
        Tone.RED -> red
        Tone.AMBER -> amber
        Tone.GREEN -> green
        Tone.BLUE -> blue
        Tone.NEUTRAL -> neutral
    }

    /** Background container tone for hero / chip backgrounds. */
    fun tint(tone: Tone, dark: Boolean): ColorProvider = when (tone) {
        Tone.RED -> ColorProvider(Color(if (dark) 0xFF44262A else 0xFFFDE7E8))
        Tone.AMBER -> ColorProvider(Color(if (dark) 0xFF433322 else 0xFFFEF0E1))
        Tone.GREEN -> ColorProvider(Color(if (dark) 0xFF1F3A2C else 0xFFE6F6EC))
        Tone.BLUE -> ColorProvider(Color(if (dark) 0xFF1E2E44 else 0xFFE3F0FD))
        // Same as the scheme's surfaceVariant in each mode, so the neutral container
        // keeps readable contrast in dark mode.
        Tone.NEUTRAL -> ColorProvider(Color(if (dark) 0xFF3B3F48 else 0xFFEDEFF2))
    }

    // ── Material-3 scheme, built from appColor so the widget reads on-brand.
    private val light: ColorScheme = lightColorScheme(
        primary = appColor,
        surface = Color.White,
        onSurface = Color(0xFF1C1C1E),
        surfaceVariant = Color(0xFFEDEFF2),
        onSurfaceVariant = Color(0xFF6B7280),
        outline = Color(0xFFE5E5E5),
    )

    /**
     * Shares primary with the light scheme, so the brand colour stays the same in both modes.
     */
    private val dark: ColorScheme = darkColorScheme(
        primary = appColor,
        surface = darkModeSurface,
        onSurface = Color(0xFFF2F2F2),
        surfaceVariant = Color(0xFF3B3F48),
        onSurfaceVariant = Color(0xFFA0A4AD),
        outline = Color(0xFF41454E),
    )

    /** Providers pinned to a single scheme, chosen by [useDark]. */
    fun providers(useDark: Boolean): ColorProviders {
        // Both slots get the same scheme, so the system night mode has no effect. Only useDark
        // decides.
        val scheme = if (useDark) dark else light
        return ColorProviders(
            light = scheme,
            dark = scheme,
        )
    }
}
