/*
 * Checks that the package's launch intent names MainActivity. It also checks that MainActivity,
 * opened with a route extra, shows that route as the single text view in its content.
 */
package com.zaltarix.app

import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun launcherEntryOpensMainActivityOnItsRoute() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch.putExtra("route", "prayer")).setup().get()
        // The first child of the content view is read as the TextView that FlutterActivity fills
        // with the route.
        assertEquals("prayer", activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as TextView).text })
    }
}
