package com.zoho.cloudspend.widget

/**
 * The widget's display state. [LOADING] is also the safe default for an unknown
 * persisted value.
 */
enum class WidgetStatus {
    /**
     * Constant names are the persisted form, so renaming one makes values stored under the old
     * name read back as LOADING.
     */
    LOADING,
    SUCCESS,
    ERROR,
    NO_NETWORK,
    NOT_LOGGED_IN,
    BACKGROUND_RESTRICTED,
    RATE_LIMITED;

    companion object {
        /** Unknown persisted value → [LOADING] (safe default), never a throw. */
        fun from(name: String?): WidgetStatus =
            values().firstOrNull { it.name == name } ?: LOADING
    }
}
