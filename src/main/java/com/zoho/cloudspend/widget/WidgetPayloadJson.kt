/*
 * Converts a WidgetPayload to a JSON string and back so it can be kept as text. encode writes
 * stats and rows as two arrays of objects, enums by constant name and the type by its key. decode
 * must read the same keys, and it returns null instead of throwing on blank or unparsable input.
 */
package com.zoho.cloudspend.widget

import org.json.JSONArray
import org.json.JSONObject

/**
 * Hand-rolled encode/decode for [WidgetPayload], built on org.json.
 */
object WidgetPayloadJson {

    fun encode(p: WidgetPayload): String {
        val stats = JSONArray()
        p.stats.forEach { s ->
            stats.put(
                JSONObject()
                    .put("kind", s.kind.name)
                    .put("count", s.count)
                    .put("tone", s.tone.name)
                    .put("label", s.label)
                    .put("primary", s.primary)
            )
        }
        val rows = JSONArray()
        // A null progress is written as JSONObject.NULL so the key stays present, and decode's
        // isNull check turns it back into null rather than a number.
        p.rows.forEach { r ->
            rows.put(
                JSONObject()
                    .put("checksId", r.checksId)
                    .put("secondaryId", r.secondaryId)
                    .put("title", r.title)
                    .put("trailing", r.trailing)
                    .put("tone", r.tone.name)
                    .put("arrow", r.arrow)
                    .put("progress", r.progress ?: JSONObject.NULL)
                    .put("footLeft", r.footLeft)
                    .put("footRight", r.footRight)
            )
        }
        return JSONObject()
            .put("type", p.type.key)
            .put("stats", stats)
            .put("rows", rows)
            .put("fetchedAt", p.fetchedAt)
            .put("listIndex", p.listIndex)
            .toString()
    }

    fun decode(json: String?): WidgetPayload? {
        if (json.isNullOrBlank()) return null
        return try {
            val o = JSONObject(json)
            // getJSONArray throws when stats is missing or not an array, so such input gives null
            // through the catch, not an empty payload.
            val sa = o.getJSONArray("stats")
            val stats = (0 until sa.length()).map { i ->
                val s = sa.getJSONObject(i)
                // Unrecognised constant names fall back to CUSTOM and NEUTRAL, and a missing count
                // reads as 0, so one odd value does not fail the whole payload.
                WidgetStat(
                    kind = StatKind.values().firstOrNull { it.name == s.optString("kind") }
                        ?: StatKind.CUSTOM,
                    count = s.optInt("count"),
                    tone = Tone.values().firstOrNull { it.name == s.optString("tone") } ?: Tone.NEUTRAL,
                    label = s.optString("label"),
                    primary = s.optBoolean("primary"),
                )
            }
            val ra = o.getJSONArray("rows")
            val rows = (0 until ra.length()).map { i ->
                val r = ra.getJSONObject(i)
                // progress passes through a double, so a stored 0.5 returns as 0.5f, and arrow
                // keeps the raw integer without a range check.
                WidgetRow(
                    checksId = r.optString("checksId"),
                    secondaryId = r.optString("secondaryId"),
                    title = r.optString("title"),
                    trailing = r.optString("trailing"),
                    tone = Tone.values().firstOrNull { it.name == r.optString("tone") } ?: Tone.NEUTRAL,
                    arrow = r.optInt("arrow"),
                    progress = if (r.isNull("progress")) null else r.optDouble("progress").toFloat(),
                    footLeft = r.optString("footLeft"),
                    footRight = r.optString("footRight"),
                )
            }
            // An unknown type key becomes BUDGET through WidgetType.from, and a missing listIndex
            // becomes 0.
            WidgetPayload(
                type = WidgetType.from(o.optString("type")),
                stats = stats,
                rows = rows,
                fetchedAt = o.optLong("fetchedAt"),
                listIndex = o.optInt("listIndex", 0),
            )
        } catch (_: Exception) {
            null // malformed data → treated as absent, never a crash
        }
    }
}
