/*
 * A Glide target with a fixed width and height that never keeps its loaded resource. When the
 * resource arrives, the target posts itself to a shared main-looper Handler, and that Handler
 * clears it from the RequestManager it was built with. Any failure during that clear is logged
 * rather than thrown.
 */
package image.glide;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import tv.athena.klog.api.KLog;

public class PreloadTarget<Z> extends SimpleTarget<Z> {

    /**
     * Shared by all instances; its callback sends every message to handleMessage.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));

    private static final int HANDLER_CLEAR = 1;

    public final RequestManager requestManager;

    public PreloadTarget(RequestManager requestManager, int width, int height) {
        super(width, height);
        this.requestManager = requestManager;
    }

    /**
     * Consumes only HANDLER_CLEAR, whose obj must be a PreloadTarget; returning false for other
     * codes leaves them to the Handler's own handling.
     */
    public static boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_CLEAR) {
            ((PreloadTarget<?>) msg.obj).clear();
            return true;
        }
        return false;
    }

    public static <Z> PreloadTarget<Z> create(RequestManager requestManager,
                                              int width, int height) {
        return new PreloadTarget<>(requestManager, width, height);
    }

    @Override
    public void onResourceReady(@NonNull Z resource,
                         @Nullable Transition<? super Z> transition) {
        // The clear is posted rather than done here, so it runs on the main thread after this
        // callback has returned.
        handler.obtainMessage(HANDLER_CLEAR, this).sendToTarget();
    }

    public void clear() {
        try {
            // Any Throwable is caught and logged, so a failed clear never escapes into the
            // Handler's message processing.
            requestManager.clear(this);
        } catch (Throwable throwable) {
            KLog.e("SafetyPreloadTarget", "Clear Failed!", throwable);
        }
    }
}
