// Stand-in for the home_widget plugin, which no registry here serves: only getData, the
// SharedPreferences file "HomeWidgetPreferences" where the app's screens keep the widget data.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
    companion object {
        fun getData(context: Context): SharedPreferences =
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    }
}
