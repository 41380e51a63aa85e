/*
 * Bundles a shortcut route with its Int icon and label and its light and dark tint colours.
 */
package com.zoho.cloudspend.widget

import androidx.compose.ui.graphics.Color

internal data class Shortcut(
    val route: String,
    val icon: Int,
    val tone: Color,
    val tintLight: Color,
    val tintDark: Color,
    val label: Int,
)
