/*
 * Static holder for one EventSink client, read through getClient and set by assigning the public
 * field.
 */
package com.belviren.hiidostatis.api;

import eventsink.EventSink;

public class SdkHolder {

    public static EventSink client;

    public static EventSink getClient() {
        return client;
    }
}
