/*
 * Drives HamrawaMatchWidget through the same update broadcast the home screen sends. Each test
 * then checks which of the four state panels is shown, the text in it, and where a tap leads.
 * placeWidget is also used by AppStart. shownState and tapDest read the rendered view back. The
 * table test walks status and kickoff time through every panel.
 */
package com.zaltarix.app

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import es.antonborri.home_widget.HomeWidgetPlugin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Writes the widget data, then asks the manifest's widget receiver for an update, as the home screen does. */
fun placeWidget(data: Map<String, Any>): View {
    val app = RuntimeEnvironment.getApplication()
    // Clears the old widget data first so that keys left by an earlier call do not leak into this
    // one. Long values such as kickoff_ts stay longs, and every other value is stored as a string.
    HomeWidgetPlugin.getData(app).edit().clear().apply {
        data.forEach { (k, v) -> if (v is Long) putLong(k, v) else putString(k, v.toString()) }
    }.apply()
    val mgr = shadowOf(AppWidgetManager.getInstance(app))
    // Takes the next id after those already bound, so repeated calls in one test bind distinct
    // widgets: 1, then 2, and so on.
    val id = 1 + AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, HamrawaMatchWidget::class.java)).size
    mgr.bindAppWidgetId(id, ComponentName(app, HamrawaMatchWidget::class.java))
    app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    // Runs the queued broadcast, so the receiver has updated the views before they are read.
    shadowOf(app.mainLooper).idle()
    return mgr.getViewFor(id)
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class HamrawaMatchWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    // In seconds, to match the kickoff_ts values the tests write.
    private val now get() = System.currentTimeMillis() / 1000

    // single fails the test unless exactly one of the four panels is visible.
    private fun shownState(view: View): Int =
        listOf(R.id.state_summary, R.id.state_countdown, R.id.state_live, R.id.state_finished)
            .single { view.findViewById<View>(it).visibility == View.VISIBLE }

    // Clicks the view and checks that MainActivity started with the same dest both as an extra and
    // at the end of the data URI.
    private fun tapDest(view: View, id: Int): String {
        view.findViewById<View>(id).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val dest = started.getStringExtra("widget_dest")!!
        assertEquals("hamrawa://widget/$dest", started.dataString)
        return dest
    }

    @Test
    fun liveMatchShowsScoreAndOpensLive() {
        val view = placeWidget(mapOf("status" to "2h", "home_name" to "MCO", "away_name" to "USMA",
            "home_score" to "2", "away_score" to "1", "minute" to "67", "last_event" to "Goal"))
        assertEquals(R.id.state_live, shownState(view))
        assertEquals("67'", view.text(R.id.live_minute))
        assertEquals("MCO  2 - 1  USMA", view.text(R.id.live_score))
        assertEquals("⚽ Goal", view.text(R.id.live_event))
        assertEquals("live", tapDest(view, R.id.state_live))
    }

    @Test
    fun stateTextAndDestFollowStatusThenClock() {
        // status, seconds to kickoff (null: none), a view of the state that shows, its text, dest
        val cases = listOf(
            listOf("LIVE", 600L, R.id.live_minute, "مباشر", "live"),
            listOf("FT", 600L, R.id.fin_motm, "🔴⚪ حمراوة للأبد", "home"),
            listOf("", 1800L, R.id.cd_timer, "30:00", "match_room"),
            listOf("NS", 1L, R.id.cd_timer, "00:01", "match_room"),
            listOf("", 1801L, R.id.sum_countdown, "⏳ 30 دقيقة", "home"),
            listOf("", 90061L, R.id.sum_countdown, "⏳ 1 يوم 1 ساعة", "home"),
            listOf("", 0L, R.id.sum_countdown, "⏳ 0 دقيقة", "home"),
            listOf("", null, R.id.sum_teams, "مولودية وهران 🆚 —", "home"),
        )
        // Status wins over the clock: LIVE and FT pick their panel even with kickoff ten minutes
        // away. With no status, kickoff at most 1800 s away shows a mm:ss countdown (1800 gives
        // 30:00). 1801 s shows the summary in minutes. 90061 s, which is 1 day, 1 hour and 1
        // minute, shows days and hours.
        for (case in cases) {
            val data = mutableMapOf<String, Any>("status" to case[0]!!)
            if (case[1] != null) data["kickoff_ts"] = now + case[1] as Long
            val view = placeWidget(data)
            // The expected panel is the parent of the checked text view, and it must be the one
            // that is shown.
            val state = view.findViewById<View>(case[2] as Int).parent as View
            assertEquals("$case", state, view.findViewById<View>(shownState(view)))
            assertEquals("$case", case[3], view.text(case[2] as Int))
            // On the summary panel the tap goes to its open button, not to the panel.
            val tapped = if (state.id == R.id.state_summary) R.id.w_open_btn else state.id
            assertEquals("$case", case[4], tapDest(view, tapped))
        }
    }
}
