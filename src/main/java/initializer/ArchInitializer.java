package initializer;

import android.content.Context;

import com.dralavo.storage.downloader.util.RxErrorHandler;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * arch 库的初始化，由 ArchInitProvider 在进程启动时调用
 */
public final class ArchInitializer {

    /**
     * Errors that the arch observables (and the Rx chains built on them) can no longer deliver
     * downstream go through RxJavaPlugins; this installs the handler that sorts them.
     */
    public static void init(Context context) {
        RxJavaPlugins.setErrorHandler(new RxErrorHandler());
    }
}
