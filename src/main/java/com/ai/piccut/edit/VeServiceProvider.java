/*
 * Supplies the editor's services, building a new object on every call: LogDelegate for toasts,
 * ServerAPIRepositoryImpl for the server API, VeStatisticImpl for stats, CrashReporter for errors
 * and BitmapProcessorImpl for image processing. The media service, theme, cache directory and
 * watermark getters return null, so the editor receives nothing for those.
 */
package com.ai.piccut.edit;

import androidx.annotation.Nullable;

import com.ai.piccut.edit.serverapi.ServerAPIRepositoryImpl;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import app.jalvevan.CacheDirProvider;
import app.jalvevan.ErrorReporter;
import app.jalvevan.ServiceFactory;
import app.jalvevan.StatsReporter;
import app.jalvevan.ThemeProvider;
import app.jalvevan.ToastDisplay;
import app.jalvevan.VenusProcessor;
import app.jalvevan.WatermarkProvider;

import org.jetbrains.annotations.NotNull;

/**
 * 提供编辑 sdk 需要的各种功能
 */
public class VeServiceProvider implements ServiceFactory {
    @Override
    @Nullable
    public ToastDisplay getToastDisplay() {
        return new LogDelegate();
    }

    @Override
    public ServerImageService getMediaService() {
        return null;
    }

    @Override
    @Nullable
    public ThemeProvider getThemeProvider() {
        return null;
    }

    @Override
    @NotNull
    public ServerAPIService getServerApi() {
        // Marked NotNull, so this must keep returning an object.
        return new ServerAPIRepositoryImpl();
    }

    @Override
    @Nullable
    public StatsReporter getStatisticsReporter() {
        return new VeStatisticImpl();
    }

    @Override
    @Nullable
    public ErrorReporter getErrorReporter() {
        return new CrashReporter();
    }

    @Nullable
    @Override
    public CacheDirProvider getCacheDirProvider() {
        return null;
    }

    @Nullable
    @Override
    public WatermarkProvider getWatermarkProvider() {
        return null;
    }


    @Nullable
    @Override
    public VenusProcessor getVenusProcessor() {
        // Separate instances still share Venus2Service.INSTANCE through their processor field.
        return new BitmapProcessorImpl();
    }
}
