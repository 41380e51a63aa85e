package com.zoho.cloudspend.widget

/**
 * The three widget kinds. [key] is the String token for each kind;
 * [legacyListType] is the numeric list type paired with it.
 */
enum class WidgetType(val key: String, val legacyListType: Int) {
    /**
     * The key is what payloads store. Changing one makes existing payloads of that kind decode as
     * BUDGET.
     */
    BUDGET("budget", 1),
    ANOMALY("anomaly", 2),
    GOVERNANCE("governance", 3);

    companion object {
        /** The String→enum boundary; an unknown key falls back to BUDGET
         *  (the safe default), never a throw. */
        fun from(key: String?): WidgetType =
            values().firstOrNull { it.key == key } ?: BUDGET
    }
}
