/*
 * Language choices addressed by position. fromOrdinal maps an index back to an entry and throws
 * for one outside 0..12.
 */
package com.zoho.cloudspend.data

enum class AppLanguage {
    MODE_AUTO,
    EN,
    DA,
    DE,
    ES,
    FR,
    IT,
    JA,
    NL,
    PL,
    PT,
    SV,
    ZHHans;

    companion object {
        fun fromOrdinal(ordinal: Int): AppLanguage {
            return values()[ordinal]
        }
    }
}
