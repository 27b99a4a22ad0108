// Stand-in for the Flutter engine's FlutterActivity, which no registry here serves. It runs no
// Flutter screens: it shows, as text, the route it was opened on (the "route" extra, else the
// intent's data URI, else "/").
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

open class FlutterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = intent.getStringExtra("route") ?: intent.dataString ?: "/"
        })
    }
}
