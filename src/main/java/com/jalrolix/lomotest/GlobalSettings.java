/*
 * Keeps a process-wide high-resolution flag and derives target image sizes from it.
 */
package com.jalrolix.lomotest;

public class GlobalSettings {

  /**
   * Static and not persisted, so it starts false in each new process.
   */
  private static boolean highResolutionEnabled = false;

  /**
   * Square uses the height for both sides. High resolution gives 1600x1200, or 800x600 with
   * multiPictures, and 1200x1200 when square; standard is 800x600, or 600x600 square.
   */
  public static int getImageWidth(boolean square, boolean multiPictures) {
    return square ?
        getImageHeight(square, multiPictures)
        : ( isHighResolution() ?
            ( multiPictures ? 800 : 1600 ) : 800 );
  }

  public static int getImageHeight(boolean square, boolean multiPictures) {
    return ( GlobalSettings.isHighResolution() ?
            ( multiPictures ? 600 : 1200 ) : 600 );
  }

  public static boolean isHighResolution() {
    return highResolutionEnabled;
  }

  public static void setHighResolution(boolean isHighResEnabled) {
    GlobalSettings.highResolutionEnabled = isHighResEnabled;
  }
}
