/*
 * Listener contract with three event hooks; only onAnswer carries a value, an int level.
 */
package com.drarorex.expressad.widget.rewardpopview;

public interface RewardPopCallback {
    void onAutoDismiss();
    void onAnswer(int level);
    void onClose();
}
