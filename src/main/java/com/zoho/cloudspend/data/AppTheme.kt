/*
 * Day, night or system theme. fromOrdinal maps 0..2 back to an entry and throws for any other
 * index.
 */
package com.zoho.cloudspend.data

enum class AppTheme {
    MODE_DAY,
    MODE_NIGHT,
    MODE_AUTO;

    companion object {
        fun fromOrdinal(ordinal: Int): AppTheme {
            return values()[ordinal]
        }
    }
}
