package com.yy.transvod.player;

/** Stand-in for the transvod player SDK's statistics listener of the player. */
public interface OnPlayerStatisticsListener {
    void onPlayerStatistics(VodPlayer player, int type, String text);
}
