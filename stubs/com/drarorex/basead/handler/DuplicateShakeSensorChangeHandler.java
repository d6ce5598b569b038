// Stand-in for the ad SDK's internal DuplicateShakeSensorChangeHandler: a shake is several swings in a row,
// each past the next strength of the setting's strength list.
package com.drarorex.basead.handler;

import java.util.List;

public class DuplicateShakeSensorChangeHandler extends SimpleShakeSensorChangeHandler {
    private int swings;

    @Override
    protected int threshold() {
        List<Integer> strengths = setting.getShakeStrengthList();
        return strengths.get(swings);
    }

    @Override
    protected boolean onSwing() {
        swings++;
        if (swings < setting.getShakeStrengthList().size()) {
            return false;
        }
        swings = 0;
        return super.onSwing();
    }
}
