package com.yy.skymedia;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the SkyMedia SDK's effect description: class, parameters, time range. */
public class SkyEffectDescriptor {
    public String effectClassName;
    public Map<String, Object> params = new HashMap<>();
    public SkyTimeRange timeRange;
}
