package com.yy.transvod.preference;

/** Stand-in for the transvod player SDK's statistics listener. */
public interface OnPlayerStatistics {
    void onStatistics(int type, int playTaskId, String text);
}
