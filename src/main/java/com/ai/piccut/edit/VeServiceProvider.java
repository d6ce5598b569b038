package com.ai.piccut.edit;

import androidx.annotation.Nullable;

import com.ai.piccut.edit.serverapi.ServerAPIRepositoryImpl;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;

import editorext.ExtensionService;
import editorsdk.BitmapProcessor;
import editorsdk.DownloadService;
import editorsdk.EditorServiceProvider;
import editorsdk.ExceptionHandler;
import editorsdk.ResourceService;
import editorsdk.StatsReporter;
import editorsdk.ToastService;
import editorsdk.UiService;

import org.jetbrains.annotations.NotNull;

/**
 * 提供编辑 sdk 需要的各种功能
 */
public class VeServiceProvider implements EditorServiceProvider {
    /**
     * Each getter builds a new instance on every call, so none of these services is shared or
     * cached.
     */
    @Override
    @Nullable
    public ToastService getToastService() {
        return new LogDelegate();
    }

    @Override
    public DownloadService getDownloadService() {
        // The download, UI, resource and extension services return null, so the SDK must cope
        // without them.
        return null;
    }

    @Override
    @Nullable
    public UiService getUiService() {
        return null;
    }

    @Override
    @NotNull
    public ServerAPIService getServerApiService() {
        return new ServerAPIRepositoryImpl();
    }

    @Override
    @Nullable
    public StatsReporter getStatsReporter() {
        return new VeStatisticImpl();
    }

    @Override
    @Nullable
    public ExceptionHandler getExceptionHandler() {
        return new CrashReporter();
    }

    @Nullable
    @Override
    public ResourceService getResourceService() {
        return null;
    }

    @Nullable
    @Override
    public ExtensionService getExtensionService() {
        return null;
    }


    @Nullable
    @Override
    public BitmapProcessor getBitmapProcessor() {
        return new BitmapProcessorImpl();
    }
}
