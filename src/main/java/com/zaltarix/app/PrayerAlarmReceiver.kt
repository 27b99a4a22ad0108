/*
 * Handles the prayer alarm broadcast. It parses the event JSON carried in the intent, acts on the
 * event's kind, and then asks PrayerScheduler to arm the alarm after it.
 */
package com.zaltarix.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONException
import org.json.JSONObject

/** ينفّذ حدث الصلاة الذي أطلقه آلارم PrayerScheduler، ثم يجدوِل الحدث التالي. */
class PrayerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, intent: Intent) {
        // Broadcasts with any other action are ignored and arm nothing.
        if (intent.action != PrayerScheduler.ACTION_FIRE) return
        // A missing or corrupt event is dropped; the next one is still armed.
        val e = try { JSONObject(intent.getStringExtra("event") ?: "") } catch (_: JSONException) { null }
        if (e != null) act(c, e)
        // This runs even when the event was dropped, so one bad event does not end the alarm
        // chain.
        PrayerScheduler.armNext(c)
    }

    private fun act(c: Context, e: JSONObject) {
        val id = e.optInt("id")
        val title = e.optString("title")
        val body = e.optString("body")
        // An unknown or absent kind matches no branch and does nothing.
        when (e.optString("kind")) {
            "adhan" -> PrayerNotify.show(c, id, PrayerNotify.CH_ADHAN, title, body)
            "remind" -> PrayerNotify.show(c, id, PrayerNotify.CH_REMIND, title, body)
            "mute" -> {
                PrayerMute.mute(c, e.optLong("until"))
                // The notice on the silent channel is posted only if the stored muted_by_us flag
                // is set after the mute call.
                if (PrayerStore.prefs(c).getBoolean("muted_by_us", false)) {
                    PrayerNotify.show(c, id, PrayerNotify.CH_SILENT, title, body)
                }
            }
            "unmute" -> PrayerMute.restoreIfOurs(c)
        }
    }
}
