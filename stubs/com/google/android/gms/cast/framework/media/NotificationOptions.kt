// Stand-in for the Google Cast framework, which no registry here serves: the media notification's
// actions and the indices of those shown in its compact view, kept as its Builder was given them.
package com.google.android.gms.cast.framework.media

class NotificationOptions(val actions: List<String>, val compatActionIndices: IntArray) {
    class Builder {
        private var actions: List<String> = emptyList()
        private var compatActionIndices = IntArray(0)

        /**
         * Unlike Cast, no size or index checks.
         */
        fun setActions(actions: List<String>, compatActionIndices: IntArray) = apply {
            this.actions = actions
            this.compatActionIndices = compatActionIndices
        }
        fun build() = NotificationOptions(actions, compatActionIndices)
    }
}
