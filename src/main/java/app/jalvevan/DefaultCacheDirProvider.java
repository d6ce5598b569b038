/*
 * Supplies a ve_segment_cache folder under the app's external files directory as the cache
 * location.
 */
package app.jalvevan;

import java.io.File;

import tv.athena.util.RuntimeInfo;

/**
 * 默认的缓存目录提供者
 */
public class DefaultCacheDirProvider implements CacheDirProvider {

    @Override
    public File getCacheDir() {
        File dir = RuntimeInfo.sAppContext.getExternalFilesDir("");
        if (null != dir) {
            return new File(dir.getAbsolutePath() + File.separator + "ve_segment_cache");
        }

        // This is null when no external files directory is available, and the folder is not
        // created here.
        return null;
    }
}
