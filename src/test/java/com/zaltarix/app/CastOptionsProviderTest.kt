/*
 * Finds the Cast options provider the way the Cast framework does, by the class name in the
 * manifest's application meta-data. It then builds the provider through its no-argument
 * constructor and checks the options it returns.
 */
package com.zaltarix.app

import android.content.pm.PackageManager
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastOptionsProviderTest {
    @Test
    fun providerNamedInManifestGivesTheOptions() {
        val app = RuntimeEnvironment.getApplication()
        val name = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        // The named class needs a no-argument constructor and must implement OptionsProvider, or
        // this line throws.
        val provider = Class.forName(name!!).getDeclaredConstructor().newInstance() as OptionsProvider

        val options = provider.getCastOptions(app)
        assertEquals("CC1AD845", options.receiverApplicationId)
        val notification = options.castMediaOptions!!.notificationOptions!!
        assertEquals(listOf(MediaIntentReceiver.ACTION_SKIP_NEXT, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_STOP_CASTING), notification.actions)
        // Indices 1 and 2 pick toggle-playback and stop-casting, out of the three actions, for the
        // compact view.
        assertArrayEquals(intArrayOf(1, 2), notification.compatActionIndices)
        // The provider is expected to add no session providers.
        assertNull(provider.getAdditionalSessionProviders(app))
    }
}
