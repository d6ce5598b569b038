package media.render;

/**
 * Contract for an EGL surface controller that can swap, detach, release and destroy its render
 * target.
 */
public interface RenderControl {
    void destroy(boolean z);

    void detach();

    boolean isActive();

    void makeCurrent();

    void releaseSurface(boolean z);

    void setPosition(long j);

    void setSurface(Object obj);
}
