// Stand-in for the push SDK's option holder (not served).
package com.yy.pushsvc.core;

import com.yy.pushsvc.core.config.ReportThirdTokenOption;

public class OptionConfig {
    private static final OptionConfig instance = new OptionConfig();

    public boolean optTestModle;
    public boolean optInnerOnShow;
    public boolean optEnableTemplate;
    public boolean optEnableOutline;
    public boolean optEnableExtReport;
    public ReportThirdTokenOption reportThirdTokenOption;

    public static OptionConfig instance() {
        return instance;
    }

    public OptionConfig setOptTestModle(boolean value) {
        optTestModle = value;
        return this;
    }

    public OptionConfig setOptInnerOnShow(boolean value) {
        optInnerOnShow = value;
        return this;
    }

    public OptionConfig setOptEnableTemplate(boolean value) {
        optEnableTemplate = value;
        return this;
    }

    public OptionConfig setOptEnableOutline(boolean value) {
        optEnableOutline = value;
        return this;
    }

    public OptionConfig setReportThirdTokenOption(ReportThirdTokenOption option) {
        reportThirdTokenOption = option;
        return this;
    }

    public OptionConfig setOptEnableExtReport(boolean value) {
        optEnableExtReport = value;
        return this;
    }
}
