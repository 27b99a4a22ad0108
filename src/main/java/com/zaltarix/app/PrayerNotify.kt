/*
 * Registers three notification channels that differ in importance and sound, and posts prayer
 * alerts on one of them. show calls ensureChannels every time, so callers need no separate setup
 * step. It then builds a notification that opens MainActivity with the "prayer" route when tapped,
 * picks its priority and timeout by channel, and posts it.
 */
package com.zaltarix.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object PrayerNotify {
    // قنوات إشعارات الصلاة.
    const val CH_ADHAN = "prayer_adhan_v1"   // عند دخول الوقت
    const val CH_REMIND = "prayer_remind_v1" // قبل الأذان / قبل الإقامة
    const val CH_SILENT = "prayer_silent_v1" // تنبيه الهاتف حين يُسكَت للصلاة

    fun ensureChannels(c: Context) {
        // Channels exist only from Android O, so older devices rely on the priority that show sets
        // on each notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val adhan = Uri.parse("android.resource://${c.packageName}/raw/prayer_chime")
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()

        // Creating a channel whose id already exists does not change its sound or importance, so
        // the repeated calls from show leave the user's channel settings as they are.
        nm.createNotificationChannel(NotificationChannel(
            CH_ADHAN, "🕌 وقت الصلاة", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "تنبيه دخول وقت الصلاة"
            setSound(adhan, attrs)
            enableVibration(true)
        })
        nm.createNotificationChannel(NotificationChannel(
            CH_REMIND, "⏰ تذكير قبل الصلاة / الإقامة", NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "تذكيرٌ قبل الأذان وقبل الإقامة"
            setSound(adhan, attrs)
        })
        nm.createNotificationChannel(NotificationChannel(
            CH_SILENT, "🔕 الصمت التلقائيّ", NotificationManager.IMPORTANCE_LOW).apply {
            description = "إعلامٌ هادئ حين يُسكَت الهاتف للصلاة"
            setSound(null, null)
        })
    }

    /** يُظهر تنبيهاً على القناة المختارة. لا يُظهر شيئاً
     *  إن كانت الإشعارات محظورة. */
    fun show(c: Context, id: Int, channel: String, title: String, body: String) {
        ensureChannels(c)
        // This check runs after ensureChannels, so the channels are registered even when posting
        // is blocked.
        if (!NotificationManagerCompat.from(c).areNotificationsEnabled()) return
        // The request code falls in one of 50 slots, so id 123 gives 7733. Ids that are equal
        // modulo 50 share one PendingIntent, which FLAG_UPDATE_CURRENT overwrites, but every
        // intent carries the same extras, so a tap opens the same screen either way.
        val open = PendingIntent.getActivity(c, 7710 + (id % 50),
            Intent(c, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("route", "prayer")
            }, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // عند دخول الوقت (قناة الأذان) نرفع الأولويّة؛ ما عداها يبقى بالأولويّة الافتراضيّة.
        val priority = if (channel == CH_ADHAN) NotificationCompat.PRIORITY_HIGH
                       else NotificationCompat.PRIORITY_DEFAULT
        val n = NotificationCompat.Builder(c, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title).setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(priority)
            .setAutoCancel(true).setContentIntent(open)
            // تنبيه الصمت يختفي بعد 30د، والبقيّة بعد ساعة ونصف.
            .setTimeoutAfter(if (channel == CH_SILENT) 1_800_000L else 5_400_000L)
            .build()
        // If notify throws a SecurityException, it is caught and the alert is not shown, with no
        // error reported.
        try { NotificationManagerCompat.from(c).notify(id, n) }
        catch (_: SecurityException) {}
    }
}
