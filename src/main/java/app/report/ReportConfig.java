/*
 * Supplies an app id and version and accepts a report callback.
 */
package app.report;

import callback.ReportCallback;

public interface ReportConfig {
    void attachCallback(ReportCallback callback);

    String getAppId();

    String getVersion();
}
