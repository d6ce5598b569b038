/*
 * Routes lifecycle events to a TopOnAppOpenAdLoader, calling onStart on ON_START and onPause on
 * ON_PAUSE and ignoring every other event. When a MethodCallsLogger is given, a loader method runs
 * only if approveCall returns true for it; with no logger it always runs.
 */
package com.ai.piccut.ad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TopOnAppOpenAdLoader_LifecycleAdapter implements GeneratedAdapter {
  public final TopOnAppOpenAdLoader loader;

  public TopOnAppOpenAdLoader_LifecycleAdapter(final TopOnAppOpenAdLoader loader) {
    this.loader = loader;
  }

  @Override
  public void callMethods(final LifecycleOwner owner, final Lifecycle.Event event, final boolean onAny,
      final MethodCallsLogger logger) {
    final boolean hasLogger = logger != null;
    // onAny passes return before the event checks, so they never reach the loader.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        loader.onStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        loader.onPause();
      }
      return;
    }
  }
}
