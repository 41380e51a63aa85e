package com.zoho.cloudspend.widget

/**
 * Maps a summary kind to the widget's tile tone — `"safe"` / `"warning"` / `"danger"` / `"low"` —
 * or null when the kind has no tile. CONFIGURED → `low`; BREACHED, OPEN_ANOMALY and NON_COMPLIANT →
 * `danger`; IN_CONTROL, FALSE_POSITIVE and COMPLIANT → `safe`; NEAR_BREACH and ACKNOWLEDGED →
 * `warning`; NO_ANOMALY and CUSTOM → null.
 */
internal val StatKind.summaryTile: String?
    get() = when (this) {
        StatKind.CONFIGURED -> "low"
        StatKind.BREACHED, StatKind.OPEN_ANOMALY, StatKind.NON_COMPLIANT -> "danger"
        StatKind.IN_CONTROL, StatKind.FALSE_POSITIVE, StatKind.COMPLIANT -> "safe"
        StatKind.NEAR_BREACH, StatKind.ACKNOWLEDGED -> "warning"
        // The when has no else, so a new StatKind constant must be mapped here before it compiles.
        // Null kinds get no tile.
        StatKind.NO_ANOMALY, StatKind.CUSTOM -> null
    }
