package com.brinotor.async_wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import org.json.JSONArray

/**
 * One wallpaper rotation step over the list kept in the "wallpaper_rotation" preferences: "paths"
 * (a JSON array of image file paths, in order) and "last_index" (the position shown last).
 */
object WallpaperRotationRunner {
    private const val PREFS = "wallpaper_rotation"

    /** Sets the next image; false when it fails, leaving the position so a retry tries it again. */
    fun runNext(context: Context): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val paths = JSONArray(p.getString("paths", "[]") ?: "[]")
        if (paths.length() == 0) return true
        // An unset last_index (-1) gives 0; with three paths, 2 wraps to 0, and a stale index past
        // a shrunk list stays in range.
        val next = (p.getInt("last_index", -1) + 1) % paths.length()
        val bitmap = BitmapFactory.decodeFile(paths.optString(next)) ?: return false
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap)
        } catch (_: Exception) {
            return false
        }
        // Saved only after setBitmap succeeds, so any failure leaves the step to retry the same
        // position.
        p.edit().putInt("last_index", next).apply()
        return true
    }
}
