package com.zoho.cloudspend.widget

import android.content.Context
import android.icu.text.CompactDecimalFormat
import android.text.format.DateFormat
import com.zoho.cloudspend.util.Constants
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Formatting helpers for the Checks widget.
 *
 * All formatting here is a pure function of the passed locale tag (blank means `en-US`, an invalid
 * tag falls back to [Locale.US]). Currencies use [NumberFormat] and [CompactDecimalFormat] so each
 * locale renders its own grouping/decimal conventions.
 */
internal object ChecksWidgetFormat {

    private fun locale(tag: String): Locale =
        try {
            // A blank tag becomes en-US, and if building the locale throws, Locale.US is used
            // instead.
            Locale.forLanguageTag(tag.ifBlank { "en-US" })
        } catch (_: Throwable) {
            Locale.US
        }

    /**
     * Full currency string in the user's locale: "$1,234.50", "€1.234,50", "₹1,234.50".
     * Falls back to `symbol` + US-grouped digits if the ICU currency instance can't be built.
     */
    fun currency(value: Double, currencyCode: String, localeTag: String, symbol: String): String {
        return try {
            val nf = NumberFormat.getCurrencyInstance(locale(localeTag)).apply {
                currency = Currency.getInstance(currencyCode.ifBlank { "USD" })
                // Whole amounts show no fraction digits and others two: en-US shows 1234.0 as
                // "$1,234" and 1234.5 as "$1,234.50".
                minimumFractionDigits = if (value % 1.0 == 0.0) 0 else 2
                maximumFractionDigits = 2
            }
            nf.format(value)
        } catch (_: Exception) {
            // Uses US grouping and two decimals whatever the locale: 1234.5 becomes symbol +
            // "1,234.50".
            symbol + String.format(Locale.US, "%,.2f", value)
        }
    }

    /**
     * Budget / monthly amount.
     *
     * - `< 100,000`  → currency with grouping and no decimals (`$15,415`). Falls back to `symbol` +
     *   US-grouped digits.
     * - `>= 100,000` → compact shorthand via [compactCurrency].
     */
    fun amount(value: Double, currencyCode: String, localeTag: String, symbol: String): String {
        // Values of 100,000 and above are always shortened, so this path only formats amounts
        // under 100,000.
        if (value >= Constants.Widget.COMPACT_AMOUNT_FROM) return compactCurrency(value, currencyCode, localeTag, symbol)
        return try {
            NumberFormat.getCurrencyInstance(locale(localeTag)).apply {
                currency = Currency.getInstance(currencyCode.ifBlank { "USD" })
                // Rounds to whole currency units, so no fraction digits appear.
                maximumFractionDigits = 0
            }.format(value)
        } catch (_: Exception) {
            symbol + String.format(Locale.US, "%,.0f", value)
        }
    }

    /**
     * Compact currency shorthand in the user's locale, e.g. `$1.5K`, `$1.2M`. Falls back to
     * [currency]. Used by [amount].
     */
    fun compactCurrency(value: Double, currencyCode: String, localeTag: String, symbol: String): String {
        return try {
            val cf = CompactDecimalFormat.getInstance(
                locale(localeTag), CompactDecimalFormat.CompactStyle.SHORT,
            ).apply {
                // Values under 1,000 keep up to 2 decimals and larger ones keep 1. [amount] only
                // calls this for 100,000 and up, so only direct callers reach the first branch.
                maximumFractionDigits = if (value < Constants.Widget.COMPACT_TWO_DECIMALS_BELOW) 2 else 1
            }
            // The symbol is always put in front of the compact number instead of following the
            // locale's currency pattern.
            symbol + cf.format(value)
        } catch (_: Exception) {
            currency(value, currencyCode, localeTag, symbol)
        }
    }

    /**
     * Plain number with the default locale's grouping and up to 2 fraction digits
     * ("1.234,5" in de, "1,234.5" in en).
     */
    fun number(value: Double): String {
        // Uses the default locale rather than a passed tag.
        val nf = NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }
        return nf.format(value)
    }

    /**
     * Localized time-of-day ("3:30 PM" / "15:30") per the user's 12/24-hour preference, via the system
     * [DateFormat].
     */
    fun time(context: Context, epochMillis: Long): String =
        DateFormat.getTimeFormat(context).format(Date(epochMillis))
}
