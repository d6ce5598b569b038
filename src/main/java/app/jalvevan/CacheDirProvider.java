package app.jalvevan;

import java.io.File;

/**
 * 缓存目录提供者
 */
public interface CacheDirProvider {

    /**
     * 获取缓存路径
     *
     * @return File对象
     */
    File getCacheDir();
}
