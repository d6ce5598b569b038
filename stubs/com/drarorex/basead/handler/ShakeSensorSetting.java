// Stand-in for the ad SDK's internal ShakeSensorSetting: the shake settings of an ad, read from its AdSetting.
package com.drarorex.basead.handler;

import com.drarorex.core.common.entity.AdSetting;

import java.util.List;

public class ShakeSensorSetting {
    private final int shakeWay;
    private final int shakeStrength;
    private final List<Integer> shakeStrengthList;

    public ShakeSensorSetting(AdSetting adSetting) {
        AdSetting setting = adSetting != null ? adSetting : new AdSetting();
        shakeWay = setting.shakeWay;
        shakeStrength = setting.shakeStrength;
        shakeStrengthList = setting.shakeStrengthList;
    }

    public int getShakeWay() {
        return shakeWay;
    }

    public int getShakeStrength() {
        return shakeStrength;
    }

    public List<Integer> getShakeStrengthList() {
        return shakeStrengthList;
    }
}
