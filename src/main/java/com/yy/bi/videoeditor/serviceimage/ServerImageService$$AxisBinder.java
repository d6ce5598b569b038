/*
 * Supplies the ServerImageService implementation for Axis lookup. Every buildAxisPoint call
 * returns a new ServerImageRepository, whatever class is passed.
 */
package com.yy.bi.videoeditor.serviceimage;

import com.ai.piccut.edit.serverapi.ServerImageRepository;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis 框架生成的绑定类
 */
public final class ServerImageService$$AxisBinder implements AxisProvider<ServerImageService> {
    @Override
    public ServerImageService buildAxisPoint(Class<ServerImageService> service) {
        return new ServerImageRepository();
    }
}
