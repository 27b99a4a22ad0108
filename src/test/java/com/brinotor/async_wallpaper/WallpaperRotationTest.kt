/*
 * Robolectric tests for the wallpaper rotation worker. Each test writes the path list into the
 * same preferences that the runner reads, then enqueues WallpaperRotationWorker on a test
 * WorkManager. It then checks the worker's state, the width of the system wallpaper and the stored
 * position. Each image is a square PNG whose side is the given size, so the wallpaper's width
 * shows which image was set.
 */
package com.brinotor.async_wallpaper

import android.app.WallpaperManager
import android.graphics.Bitmap
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Native graphics, so that images are decoded for real, as on the phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class WallpaperRotationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("wallpaper_rotation", 0)

    /**
     * Sets up the test WorkManager before any test calls WorkManager.getInstance.
     */
    init { WorkManagerTestInitHelper.initializeTestWorkManager(app) }

    /**
     * Writes a size-by-size PNG into the app's files dir and returns its path.
     */
    private fun image(name: String, size: Int) = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /** Enqueues one rotation step and waits until the worker has run. */
    private fun runStep(): WorkInfo {
        val work = WorkManager.getInstance(app)
        val request = OneTimeWorkRequest.from(WallpaperRotationWorker::class.java)
        work.enqueue(request)
        // Polls up to 400 times at 25 ms, about ten seconds in all, and idles the main looper
        // between polls. An ENQUEUED state after at least one attempt means the worker asked to be
        // retried.
        repeat(400) {
            val info = work.getWorkInfoById(request.id).get()!!
            if (info.state.isFinished || info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0) return info
            Thread.sleep(25)
            shadowOf(app.mainLooper).idle()
        }
        error("worker did not run")
    }

    /**
     * Width of the system wallpaper as recorded by the shadow, or null when none was set.
     */
    private fun wallpaperSize() = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)?.width

    @Test
    fun stepsSetTheImagesInTurn() {
        prefs.edit().putString("paths", JSONArray(listOf(image("a.png", 1), image("b.png", 2))).toString()).apply()
        assertEquals(WorkInfo.State.SUCCEEDED, runStep().state)
        assertEquals(1, wallpaperSize())
        assertEquals(WorkInfo.State.SUCCEEDED, runStep().state)
        assertEquals(2, wallpaperSize())
        assertEquals(WorkInfo.State.SUCCEEDED, runStep().state)
        assertEquals(1, wallpaperSize())
    }

    @Test
    fun missingImageRetriesTheSamePosition() {
        // A last_index of 0 points the next step at the missing second path, so decoding fails.
        prefs.edit().putString("paths", JSONArray(listOf(image("a.png", 1), "/nowhere.png")).toString())
            .putInt("last_index", 0).apply()
        // A failed step leaves the work enqueued for a retry and keeps the position at 0.
        assertEquals(WorkInfo.State.ENQUEUED, runStep().state)
        assertEquals(0, prefs.getInt("last_index", -1))
    }

    @Test
    fun noListSucceeds() {
        // With no stored list the step has nothing to do and still succeeds.
        assertEquals(WorkInfo.State.SUCCEEDED, runStep().state)
    }
}
