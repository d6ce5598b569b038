package com.midaza.push.processor

import push.api.PushEventListener

/**
 * The push SDK's event callback is the app's PushEventListener.
 */
typealias PushCallbackHandler = PushEventListener
