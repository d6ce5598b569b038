/*
 * Lazily created shared holder for a QuaneFenRenderer that forwards size and touch input only once
 * initialized. Before initialize, setViewSize just records the size, and initialize replays it
 * after the renderer's init. Size, touch and destroy handling read and write the shared state
 * under lock. After destroy, getRenderer builds a new renderer so initialize can run again, though
 * callback stays null unless it is set again.
 */
package quanefen;

import android.content.Context;
import android.view.MotionEvent;

import com.yy.webgame.ar.QuaneFenRenderer;
import com.yy.webgame.ar.IARGameRendererCallback;

public class QuaneFenManager {
    public static QuaneFenManager instance;
    public QuaneFenRenderer renderer = null;
    public IARGameRendererCallback callback = null;
    public Object lock = new Object();
    public boolean initialized = false;
    public int viewWidth = 0;
    public int viewHeight = 0;

    public QuaneFenManager(){
        renderer = new QuaneFenRenderer();
    }

    public static QuaneFenManager getInstance(){
        if (instance == null){
            instance = new QuaneFenManager();
        }
        return instance;
    }

    public void initialize(Context context){
        // Makes repeated calls return at once, so init runs at most once per initialized cycle.
        if (initialized){
            return;
        }
        getRenderer().init(context, callback);
        synchronized (lock) {
            initialized = true;
        }
        // Pushes the size recorded before initialization; setViewSize ignores the rate and
        // orientation arguments.
        setViewSize(viewWidth, viewHeight, 0, 0);
    }

    public void setViewSize(int w, int h, int rate, int orientation){
        synchronized (lock) {
            viewWidth = w;
            viewHeight = h;
            if (initialized && renderer != null) {
                renderer.viewSizeChanged(w, h);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent e){
        synchronized (lock){
            if (initialized && renderer != null){
                return renderer.touchEvent(e);
            }
            return false;
        }
    }

    public void destroy(){
        synchronized (lock){
            if (renderer != null){
                renderer.destroy();
                renderer = null;
                callback = null;
                initialized = false;
            }
        }
    }

    public QuaneFenRenderer getRenderer(){
        if (renderer == null){
            renderer = new QuaneFenRenderer();
        }
        return renderer;
    }
}
