package com.yy.hiidostatis.message.sender;

import java.util.List;

import app.message.ComposedSender;
import app.message.MessageProcessor;
import app.message.PersistentStorage;
import app.message.SenderChain;
import app.provider.StatsConfig;

/**
 * Stand-in for the statistics SDK's sender chain under its shipped (hidden) name: storage, sender
 * and processing steps in order; c takes up a changed configuration.
 */
public class d_2 implements SenderChain {
    final PersistentStorage storage;
    final ComposedSender sender;
    final List<MessageProcessor> processors;
    volatile StatsConfig config;

    public d_2(PersistentStorage storage, ComposedSender sender, List<MessageProcessor> processors) {
        this.storage = storage;
        this.sender = sender;
        this.processors = processors;
    }

    public void c(StatsConfig config) {
        this.config = config;
    }
}
