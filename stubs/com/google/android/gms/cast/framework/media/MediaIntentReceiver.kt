// Stand-in for the Google Cast framework, which no registry here serves: the media notification's
// action names.
package com.google.android.gms.cast.framework.media

/**
 * Not a BroadcastReceiver, unlike Cast's.
 */
class MediaIntentReceiver {
    companion object {
        const val ACTION_SKIP_NEXT = "com.google.android.gms.cast.framework.action.SKIP_NEXT"
        const val ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK"
        const val ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING"
    }
}
