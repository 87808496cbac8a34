/*
 * Three image shape modes; allModes returns a new array in declaration order.
 */
package com.obrito.plugin;

public enum ImageForceMode {
   FORCE_NONE,
   FORCE_SQUARE,
   FORCE_RECTANGLE;

   public static ImageForceMode[] allModes() {
      return new ImageForceMode[]{FORCE_NONE, FORCE_SQUARE, FORCE_RECTANGLE};
   }
}
