// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): an ad campaign (the payload
// that a cache entry of the express-ad cache holds): when it was received, whether it came by
// bidding, and whether it was found overdue when shown.
package com.drarorex.expressad.foundation.entity;

public class DurationFormatter {
    private final long receivedAt = System.currentTimeMillis();
    private final boolean bidCampaign;
    private int overdueFlag;

    public DurationFormatter() {
        this(false);
    }

    public DurationFormatter(boolean bidCampaign) {
        this.bidCampaign = bidCampaign;
    }

    /** Overdue once it is older than its valid time (validMillis); displayMillis is not used here. */
    public boolean isOverdue(long displayMillis, long validMillis) {
        return System.currentTimeMillis() - receivedAt > validMillis;
    }

    public void setOverdueFlag(int overdueFlag) {
        this.overdueFlag = overdueFlag;
    }

    public boolean isBidCampaign() {
        return bidCampaign;
    }
}
