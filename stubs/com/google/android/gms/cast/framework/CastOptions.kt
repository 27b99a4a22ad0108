// Stand-in for the Google Cast framework, which no registry here serves: the options that the
// app hands the framework, kept as its Builder was given them.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptions(val receiverApplicationId: String?, val castMediaOptions: CastMediaOptions?) {
    class Builder {
        private var receiverApplicationId: String? = null
        private var castMediaOptions: CastMediaOptions? = null

        fun setReceiverApplicationId(id: String) = apply { receiverApplicationId = id }
        fun setCastMediaOptions(options: CastMediaOptions) = apply { castMediaOptions = options }
        fun build() = CastOptions(receiverApplicationId, castMediaOptions)
    }
}
