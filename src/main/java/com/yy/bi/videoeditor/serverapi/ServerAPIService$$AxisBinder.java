/*
 * Supplies the ServerAPIService implementation for Axis lookup. Each buildAxisPoint call returns a
 * new ServerAPIRepositoryImpl and ignores the class argument.
 */
package com.yy.bi.videoeditor.serverapi;

import com.ai.piccut.edit.serverapi.ServerAPIRepositoryImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis 框架生成的绑定类
 */
public final class ServerAPIService$$AxisBinder implements AxisProvider<ServerAPIService> {
    @Override
    public ServerAPIService buildAxisPoint(Class<ServerAPIService> service) {
        return new ServerAPIRepositoryImpl();
    }
}
