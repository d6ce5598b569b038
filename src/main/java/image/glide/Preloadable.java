/*
 * Empty marker type, the argument that PreloadCallback.onPreload receives.
 */
package image.glide;

public interface Preloadable {
}
