/*
 * Robolectric tests for the prayer alarm chain. Events saved through PrayerStore are armed by
 * PrayerScheduler one alarm at a time. They are fired through the shadow AlarmManager into
 * PrayerAlarmReceiver, which turns them into notifications or ringer changes. Other tests cover
 * PrayerStore's choice of next event and its sound lookup, exact versus inexact alarms, posting
 * while notifications are off, and how PrayerMute gives back the user's ringer mode.
 */
package com.zaltarix.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class PrayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val audio = app.getSystemService(AudioManager::class.java)!!
    /**
     * Fixed once per test instance; every event time is an offset from it.
     */
    private val now = System.currentTimeMillis()

    /**
     * Each event gets the title tN and body bN, so a notification can be matched to its id.
     */
    private fun event(at: Long, id: Int, kind: String = "adhan", until: Long = 0) = JSONObject()
        .put("at", at).put("id", id).put("kind", kind).put("title", "t$id").put("body", "b$id").put("until", until)

    /**
     * All events are stored as one JSON array string, so non-object entries can be saved to test
     * that they are skipped.
     */
    private fun save(vararg events: Any) = PrayerStore.saveEvents(app, JSONArray(events.toList()).toString())

    private fun armedAt() = alarms.peekNextScheduledAlarm()?.triggerAtMs

    /** Waits for the armed alarm's time (the app reads the real clock), then fires it. */
    private fun fireNext() {
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Sleeps until one millisecond past the trigger, or not at all if that time has passed, so
        // a check against the real clock already finds the event due.
        Thread.sleep(maxOf(0, alarm.triggerAtMs + 1 - System.currentTimeMillis()))
        alarms.fireAlarm(alarm)
        shadowOf(app.mainLooper).idle()
    }

    @Test
    fun savedEventsFireInTurn() {
        // Policy access lets the mute event change the ringer mode.
        notes.setNotificationPolicyAccessGranted(true)
        // Three events 500 ms apart: an adhan, a mute lasting until the unmute time, and the
        // unmute.
        save(event(now + 500, 3), event(now + 1000, 4, "mute", until = now + 1500),
            event(now + 1500, 5, "unmute"))
        PrayerScheduler.armNext(app)
        assertEquals(now + 500, armedAt())

        fireNext()
        val adhan = notes.getNotification(3)
        assertEquals(PrayerNotify.CH_ADHAN, adhan.channelId)
        assertEquals("t3", adhan.extras.getString(Notification.EXTRA_TITLE))
        // Three channels exist once the first notice has been posted.
        assertEquals(3, notes.notificationChannels.size)
        // Tapping the notice must open MainActivity on the prayer route.
        adhan.contentIntent.send()
        shadowOf(app.mainLooper).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("prayer", opened.getStringExtra("route"))
        // After each fire the next later event is armed: now+1000 here, now+1500 after the mute,
        // and nothing after the last event.
        assertEquals(now + 1000, armedAt())

        fireNext()
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        assertEquals(PrayerNotify.CH_SILENT, notes.getNotification(4).channelId)
        assertEquals(now + 1500, armedAt())

        fireNext()
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
        assertNull(armedAt())
    }

    @Test
    fun receiverDropsCorruptEventAndArmsNext() {
        save(event(now + 60_000, 1))
        // Unparsable event JSON posts nothing, but the saved event is still armed.
        app.sendBroadcast(Intent(app, PrayerAlarmReceiver::class.java)
            .setAction(PrayerScheduler.ACTION_FIRE).putExtra("event", "{oops"))
        shadowOf(app.mainLooper).idle()
        assertEquals(0, notes.size())
        assertEquals(now + 60_000, armedAt())
    }

    @Test
    fun nextAfterTakesFirstStrictlyLaterEvent() {
        // The string "x" is skipped, and the event at now is not strictly later. Of the two events
        // at now+10, the first one saved (id 3) is picked over id 4 and over the later event at
        // now+20.
        save("x", event(now, 1), event(now + 20, 2), event(now + 10, 3), event(now + 10, 4))
        assertEquals(3, PrayerStore.nextAfter(app, now)!!.getInt("id"))
        assertNull(PrayerStore.nextAfter(app, now + 20))
        // Corrupt storage gives null rather than throwing.
        PrayerStore.saveEvents(app, "{oops")
        assertNull(PrayerStore.nextAfter(app, now))
    }

    @Test
    fun alarmIsExactOnlyWhereAllowed() {
        save(event(now + 60_000, 1))
        // With exact alarms allowed the window is exact. Without them, re-arming replaces the old
        // alarm, leaving one inexact alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        PrayerScheduler.armNext(app)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm()!!.windowLengthMs)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        PrayerScheduler.armNext(app)
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarms.peekNextScheduledAlarm()!!.windowLengthMs)
    }

    @Test
    fun nothingIsPostedWhileNotificationsAreOff() {
        // While notifications are disabled, nothing is posted.
        notes.setNotificationsEnabled(false)
        PrayerNotify.show(app, 1, PrayerNotify.CH_REMIND, "t", "b")
        assertEquals(0, notes.size())
    }

    @Test
    fun muteKeepsTheUsersOwnMode() {
        // Without policy access the mute leaves the ringer unchanged.
        PrayerMute.mute(app, now)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)

        notes.setNotificationPolicyAccessGranted(true)
        // The user was already silent, so restoring must leave silent in place rather than switch
        // to normal.
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        PrayerMute.mute(app, now)
        PrayerMute.restoreIfOurs(app)
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)

        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        // Muting twice must not record silent as the mode to restore, so the user's vibrate comes
        // back.
        PrayerMute.mute(app, now)
        PrayerMute.mute(app, now)
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        PrayerMute.restoreIfOurs(app)
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)

        PrayerMute.mute(app, now)
        // The user changed the mode during the mute, so restoring leaves the user's mode and
        // clears muted_by_us.
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        PrayerMute.restoreIfOurs(app)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
        assertFalse(PrayerStore.prefs(app).getBoolean("muted_by_us", true))
    }

    @Test
    fun cancelAllStopsEverything() {
        notes.setNotificationPolicyAccessGranted(true)
        save(event(now + 60_000, 1))
        PrayerScheduler.armNext(app)
        PrayerMute.mute(app, now + 60_000)
        // cancelAll removes the armed alarm and the saved events, and it undoes the ringer change.
        PrayerScheduler.cancelAll(app)
        assertNull(armedAt())
        assertEquals(0, PrayerStore.events(app).length())
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
    }

    @Test
    fun soundIsNullWhenUnsetOrEmpty() {
        // Both an empty stored sound and an absent one give null; only a nonempty stored value is
        // returned.
        PrayerStore.prefs(app).edit().putString("sound_adhan", "").putString("sound_remind", "chime.mp3").apply()
        assertNull(PrayerStore.sound(app, ""))
        assertNull(PrayerStore.sound(app, "adhan"))
        assertNull(PrayerStore.sound(app, "iqama"))
        assertEquals("chime.mp3", PrayerStore.sound(app, "remind"))
    }
}
