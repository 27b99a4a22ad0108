package com.zaltarix.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start (not one of the tests): opens the launcher entry as the phone does, then places
 * the match widget on the home screen, and prints what each shows. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun shownTexts(view: View): List<String> = when {
        // An invisible group is skipped whole, so hidden children add no text either.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val entry = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume, as a launch does.
        val activity = Robolectric.buildActivity(entry, launch).setup().get()
        println("${entry.simpleName} shows: " + shownTexts(activity.window.decorView).joinToString(" | "))

        val widget = placeWidget(mapOf("status" to "2H", "away_name" to "اتحاد العاصمة", "home_score" to "2",
            "away_score" to "1", "minute" to "67", "last_event" to "هدف في الدقيقة 64"))
        println("Match widget shows: " + shownTexts(widget).joinToString(" | "))
    }
}
