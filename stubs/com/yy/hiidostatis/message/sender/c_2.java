package com.yy.hiidostatis.message.sender;

import app.message.ComposedSender;
import app.message.DefaultSender;
import app.message.Sender;

/**
 * Stand-in for the statistics SDK's composed sender under its shipped (hidden) name: the default
 * sender and the app's sender together.
 */
public class c_2 implements ComposedSender {
    final DefaultSender defaultSender;
    final Sender sender;

    public c_2(DefaultSender defaultSender, Sender sender) {
        this.defaultSender = defaultSender;
        this.sender = sender;
    }
}
