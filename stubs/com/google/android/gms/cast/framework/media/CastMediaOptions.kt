// Stand-in for the Google Cast framework, which no registry here serves: the media options,
// kept as its Builder was given them.
package com.google.android.gms.cast.framework.media

class CastMediaOptions(val notificationOptions: NotificationOptions?) {
    class Builder {
        private var notificationOptions: NotificationOptions? = null

        fun setNotificationOptions(options: NotificationOptions) = apply { notificationOptions = options }
        fun build() = CastMediaOptions(notificationOptions)
    }
}
