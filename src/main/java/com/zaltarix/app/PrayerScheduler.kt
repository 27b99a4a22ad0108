package com.zaltarix.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import org.json.JSONObject

/** جدولة آلارم دقيق لحدث الصلاة الأقرب؛ آلارم واحد في كل مرّة.
 *  عند تعذّر الآلارم الدقيق يُستعمل غير الدقيق. */
object PrayerScheduler {
    private const val RC = 7701
    const val ACTION_FIRE = "com.zaltarix.app.PRAYER_FIRE"

    /**
     * All alarms share one request code and action, so each new schedule replaces the previous one
     * instead of piling up.
     */
    private fun pending(c: Context, e: JSONObject?): PendingIntent {
        val i = Intent(c, PrayerAlarmReceiver::class.java).setAction(ACTION_FIRE)
        // Extras are not part of PendingIntent matching, so the null-event intent still cancels an
        // alarm that carries an event.
        if (e != null) i.putExtra("event", e.toString())
        // رمز الطلب الثابت يجعل الإلغاء وإعادة الجدولة يطابقان الآلارم نفسه.
        return PendingIntent.getBroadcast(c, RC, i,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun canExact(c: Context): Boolean {
        val am = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Exact-alarm permission exists only from API 31; below that exact alarms are always
        // allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
    }

    /** يجدوِل آلارم أقرب حدث بعد الآن، أو يُلغي الآلارم إن لم يبقَ حدث. */
    fun armNext(c: Context) {
        val am = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val next = PrayerStore.nextAfter(c, System.currentTimeMillis())
        // With no future event, any pending alarm is cancelled so a stale one cannot fire.
        if (next == null) { am.cancel(pending(c, null)); return }
        val at = next.optLong("at")
        val pi = pending(c, next)
        try {
            if (canExact(c)) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            }
        } catch (_: SecurityException) {
            // Falls back to an inexact alarm if exact permission is revoked between the check and
            // the call.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        }
        PrayerStore.prefs(c).edit().putLong("armed_at", at).apply()
    }

    fun cancelAll(c: Context) {
        val am = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pending(c, null))
        // Empties the event list so a later armNext finds nothing to schedule.
        PrayerStore.saveEvents(c, "[]")
        PrayerMute.restoreIfOurs(c)
    }
}
