package com.zaltarix.app

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager

object PrayerMute {

    fun hasAccess(c: Context): Boolean {
        val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return nm.isNotificationPolicyAccessGranted
    }

    /** يُسكِت الجهاز (الوضع الصامت) إلى untilMs مع حفظ الوضع
     *  السابق. يُتجاهَل إن لم يُمنَح الوصول. الاستعادة عبر restoreIfOurs. */
    fun mute(c: Context, untilMs: Long) {
        if (!hasAccess(c)) return
        val am = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val p = PrayerStore.prefs(c)
        // Saves the prior ringer mode only when we have not already muted, so a second mute call
        // cannot overwrite the user's real mode with our silent one.
        if (!p.getBoolean("muted_by_us", false)) {
            p.edit().putInt("prev_ringer", am.ringerMode).apply()
        }
        // If the user had already silenced the phone, we do not claim ownership, so restoreIfOurs
        // leaves their choice alone.
        if (am.ringerMode == AudioManager.RINGER_MODE_SILENT && !p.getBoolean("muted_by_us", false)) return
        try {
            am.ringerMode = AudioManager.RINGER_MODE_SILENT
            p.edit().putBoolean("muted_by_us", true).putLong("mute_until", untilMs).apply()
        } catch (_: SecurityException) {}
    }

    /** يُرجِع الوضع السابق عند انتهاء مدة الصمت — فقط إن كنا نحن من كتمناه. */
    fun restoreIfOurs(c: Context) {
        val p = PrayerStore.prefs(c)
        if (!p.getBoolean("muted_by_us", false)) return
        val am = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // Restores only while still silent; if the user changed the mode during the mute,
            // their change is kept.
            if (am.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                am.ringerMode = p.getInt("prev_ringer", AudioManager.RINGER_MODE_NORMAL)
            }
        } catch (_: SecurityException) {}
        // Clears the flag even when restoring failed, so the next mute saves a fresh prior mode.
        p.edit().putBoolean("muted_by_us", false).remove("mute_until").apply()
    }
}
