/*
 * Entry activity that adds nothing to the FlutterActivity it inherits.
 */
package com.zaltarix.app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
