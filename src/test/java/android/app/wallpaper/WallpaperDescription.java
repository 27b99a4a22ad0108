// Robolectric's wallpaper shadow on SDK 35 names this class, which android-all lacks.
package android.app.wallpaper;

/**
 * Left empty; the class only has to be present.
 */
public class WallpaperDescription {}
