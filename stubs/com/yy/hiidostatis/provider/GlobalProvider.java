package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inner.implementation.f_2;

import java.util.HashMap;
import java.util.Map;

import app.factory.ComposedSenderFactory;
import app.factory.DefaultSenderFactory;
import app.factory.MonitorFactory;
import app.factory.PersistentStorageFactory;
import app.factory.SenderChainFactory;
import app.factory.SenderFactory;
import app.factory.SessionReportFactory;
import app.factory.SessionReportHolderFactory;
import app.factory.StatsEngineFactory;
import app.factory.StorageFactory;
import app.factory.WellatoApiFactory;
import app.message.ComposedSender;
import app.message.DefaultSender;
import app.message.Monitor;
import app.message.PersistentStorage;
import app.message.Sender;
import app.message.SenderChain;
import app.message.SessionReport;
import app.message.SessionReportHolder;
import app.message.StatsApi;
import app.message.Storage;
import app.provider.InstanceFactory;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's provider: each part is built by the app's factory for its
 * type (app.factory), which decides what it keeps.
 */
public class GlobalProvider {
    public static GlobalProvider instance = new GlobalProvider();

    private final Map<Class<?>, InstanceFactory<?>> factories = new HashMap<>();

    GlobalProvider() {
        factories.put(Sender.class, new SenderFactory());
        factories.put(DefaultSender.class, new DefaultSenderFactory());
        factories.put(ComposedSender.class, new ComposedSenderFactory());
        factories.put(SenderChain.class, new SenderChainFactory());
        factories.put(Monitor.class, new MonitorFactory());
        factories.put(f_2.class, new StatsEngineFactory());
        factories.put(Storage.class, new StorageFactory());
        factories.put(PersistentStorage.class, new PersistentStorageFactory());
        factories.put(StatsApi.class, new WellatoApiFactory());
        factories.put(SessionReport.class, new SessionReportFactory());
        factories.put(SessionReportHolder.class, new SessionReportHolderFactory());
    }

    public <T> T get(Class<T> type, StatsConfig config) {
        return type.cast(factories.get(type).create(config));
    }
}
