/*
 * ImageBuffer subclass adding public mutable frame metadata and sizing images at one and a half
 * units per pixel.
 */
package app.frame;

import com.zalsaza.ymrmodel.ImageBuffer;

public class VideoFrame extends ImageBuffer
{
    public long timestamp = 0;
    public int sequence = 0;
    public int format = 0;
    public boolean keyFrame = false;
    public boolean ready = false;

    public String   path = null;

    @Override
    public int imageSize()
    {
        // Integer math, e.g. 640×480 gives 460800.
        return (mWidth * mHeight * 3/2); // one full-size plane plus two quarter-size planes
    }
}
