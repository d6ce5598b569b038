package com.yy.hiidostatis.message.sender;

import android.content.Context;

import app.message.Sender;

/**
 * Stand-in for the statistics SDK's sender under its shipped (hidden) name: made for the app's
 * context.
 */
public class a_2 implements Sender {
    final Context context;

    public a_2(Context context) {
        this.context = context;
    }
}
