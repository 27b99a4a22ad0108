// Stand-in for the Google Cast framework, which no registry here serves: the interface through
// which the framework asks the app for its Cast options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}
