package stats;

import com.yy.hiidostatis.api.WellatoSDK;

import java.util.Map;

import reporting.EventReporter;

/**
 * Forwards every event unchanged to the WellatoSDK singleton.
 */
public class WellatoStatsReporter implements EventReporter {

    @Override // reporting.EventReporter
    public void report(int i, String str, long value, String str2, Map<String, String> map) {
        WellatoSDK.getInstance().reportWithParams(i, str, value, str2, map);
    }
}
