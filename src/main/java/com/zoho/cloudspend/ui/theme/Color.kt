/*
 * Fixed ARGB colors shared by the light and dark themes; each literal carries alpha in its top
 * byte, so 0xFF values are fully opaque.
 */
package com.zoho.cloudspend.ui.theme

import androidx.compose.ui.graphics.Color

val AppColor: Color = Color(0xFF3FABA5)
val DarkModeBg: Color = Color(0xFF0F0F14)
val LightModeBg: Color = Color(0xFFF5F6F7)
val OnBackGroundBlack: Color = Color(0xFF121212)
/**
 * Alpha 0x1A (26 of 255, about 10%) tints white over dark backgrounds here and black in the light
 * counterpart.
 */
val DarkModeDivider: Color = Color(0x1AFFFFFF)
val LightModeDivider: Color = Color(0x1A000000)
val DarkModeSurface: Color = Color(0xFF2E3139)
val LightModeUnread: Color = Color(0xFFEBF4F4)
val DarkModeUnread: Color = Color(0xFF242F2F)
val bottombarBackground: Color = Color(0xFFE3E6E8)
val bottombarDarkBackground: Color = Color(0xFF0F0F13)
val lightThemeDivider: Color = Color(0xFFE5E5E5)
val darkThemeDivider: Color = Color(0xFF202329)
