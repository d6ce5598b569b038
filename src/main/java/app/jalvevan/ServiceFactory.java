/*
 * Declares the hooks an integrating app implements to supply each service. StatsManager creates
 * the implementing class reflectively through setFactory and queries these getters lazily, using
 * built-in defaults for several services when one returns null.
 */
package app.jalvevan;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.serverapi.ServerAPIService;

import com.yy.bi.videoeditor.serviceimage.ServerImageService;

/**
 * 服务工厂类
 */
public interface ServiceFactory {

    /**
     * If this returns null, StatsManager uses EmptyWatermarkProvider.
     */
    @Nullable
    WatermarkProvider getWatermarkProvider();

    /**
     * 获取ServerAPIService实例
     *
     * @return ServerAPIService实例
     */
    @Nullable
    ServerAPIService getServerApi();

    /**
     * 获取缓存目录提供者实例
     *
     * @return 缓存目录提供者实例
     */
    @Nullable
    CacheDirProvider getCacheDirProvider();

    /**
     * 获取VenusProcessor实例
     *
     * @return VenusProcessor实例
     */
    @Nullable
    VenusProcessor getVenusProcessor();

    @Nullable
    ToastDisplay getToastDisplay();

    /**
     * 获取错误上报器实例
     *
     * @return 错误上报器实例
     */
    @Nullable
    ErrorReporter getErrorReporter();

    @Nullable
    ThemeProvider getThemeProvider();
    /**
     * 获取媒体服务实例
     *
     * @return 媒体服务
     */
    @Nullable
    ServerImageService getMediaService();

    /**
     * If this returns null, StatsManager uses DefaultStatisticsImpl.
     */
    @Nullable
    StatsReporter getStatisticsReporter();
}
