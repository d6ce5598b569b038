/*
 * Single-method callback that receives a Preloadable through onPreload.
 */
package image.glide;

public interface PreloadCallback {

    void onPreload(Preloadable preloadable);
}
