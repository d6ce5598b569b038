// Stand-in for the push SDK's APM reporter contract (not served): the host app hands one to
// ApmReportTools.setApmReporter to receive the SDK's performance reports.
package v3;

import java.util.HashMap;

public interface ApmReporter {
    void report(int scode, String appId, long time, String code, HashMap<String, String> subEvents);
}
