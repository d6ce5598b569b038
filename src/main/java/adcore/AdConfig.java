package adcore;

import android.content.Context;

import annotation.source.AnalyticsSink;

/**
 * What the ad service is initialised with: the app's context and ad account, its log and its
 * statistics sink.
 */
public interface AdConfig {
    Context getContext();

    String getAppId();

    String getAppKey();

    DebugLogger getLogger();

    AnalyticsSink getStatisticsReporter();
}
