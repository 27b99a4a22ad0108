/*
 * Keeps the scheduled prayer events as one JSON array string in a private SharedPreferences file,
 * next to per-kind sound choices. Every read parses that string again, and nextAfter scans it for
 * the earliest upcoming event.
 */
package com.zaltarix.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** ذاكرة أحداث الصلاة المجدولة فوق SharedPreferences. */
object PrayerStore {
    private const val PREFS = "hamrawa_prayer"

    fun prefs(c: Context): SharedPreferences =
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveEvents(c: Context, json: String) {
        prefs(c).edit().putString("events", json).apply()
    }

    /** صوت مخصّص لنوع الحدث، أو null إن لم يُضبط. */
    fun sound(c: Context, kind: String): String? {
        if (kind.isEmpty()) return null
        val v = prefs(c).getString("sound_$kind", null)
        // An empty stored string is treated as unset, the same as a missing key.
        return v?.takeIf { it.isNotEmpty() }
    }

    fun events(c: Context): JSONArray = try {
        JSONArray(prefs(c).getString("events", "[]") ?: "[]")
    } catch (_: Exception) { JSONArray() }

    /** الحدث ذو أقرب وقت بعد now، أو null. */
    fun nextAfter(c: Context, nowMs: Long): JSONObject? {
        val arr = events(c)
        var best: JSONObject? = null
        for (i in 0 until arr.length()) {
            val e = arr.optJSONObject(i) ?: continue
            val at = e.optLong("at")
            // Only times strictly after nowMs count. With now at 1000 and events at 900, 1500 and
            // 1200, the 1200 event is chosen. When two events have the same time, the first one is
            // kept.
            if (at > nowMs && (best == null || at < best.optLong("at"))) best = e
        }
        return best
    }
}
