/*
 * Enumerates the statistic kinds: breach, anomaly and compliance states, plus CUSTOM.
 */
package com.zoho.cloudspend.widget

enum class StatKind {
    CONFIGURED,
    BREACHED,
    NEAR_BREACH,
    IN_CONTROL,
    OPEN_ANOMALY,
    ACKNOWLEDGED,
    NO_ANOMALY,
    FALSE_POSITIVE,
    NON_COMPLIANT,
    COMPLIANT,
    CUSTOM,
}
