package com.brinotor.async_wallpaper

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Runs one wallpaper rotation step; asks WorkManager to retry if the step fails.
 */
class WallpaperRotationWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    /**
     * The whole outcome rests on the boolean from runNext: false becomes a retry, so WorkManager
     * reschedules the step with its backoff rather than recording a failure.
     */
    override suspend fun doWork(): Result {
        return if (WallpaperRotationRunner.runNext(applicationContext)) {
            Result.success()
        } else {
            Result.retry()
        }
    }
}
