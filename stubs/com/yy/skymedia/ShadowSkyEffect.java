package com.yy.skymedia;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native side (skycore JNI) of SkyEffect: parameters, time range, order and
 * inputs kept by the Java engine SkyEngine. Registered as a Robolectric shadow.
 */
@Implements(SkyEffect.class)
public class ShadowSkyEffect {
    @RealObject
    private SkyEffect realEffect;

    private static SkyEngine.Effect effect(long address) {
        SkyEngine.Effect effect = SkyEngine.find(address);
        if (effect == null) {
            throw new IllegalStateException("effect removed");
        }
        return effect;
    }

    @Implementation
    protected void native_addFrameDataCallback(long nativeAddress, SkyFrameDataDescriptor descriptor) {
        effect(nativeAddress).frameDataDescriptors.add(descriptor);
    }

    @Implementation
    protected void native_setParamCurve(long nativeAddress, String key, SkyCurve curve) {
        effect(nativeAddress).curves.put(key, curve);
    }

    @Implementation
    protected void natvie_setTimeRange(long nativeAddress, SkyTimeRange range) {
        effect(nativeAddress).timeRange = range;
    }

    @Implementation
    protected void native_setPriority(long nativeAddress, int priority) {
        effect(nativeAddress).priority = priority;
    }

    @Implementation
    protected boolean native_moveToIndex(long nativeAddress, int index) {
        List<SkyEffect> owner = effect(nativeAddress).owner;
        if (index < 0 || index >= owner.size() || !owner.remove(realEffect)) {
            return false;
        }
        owner.add(index, realEffect);
        return true;
    }

    @Implementation
    protected int native_getIndex(long nativeAddress) {
        return effect(nativeAddress).owner.indexOf(realEffect);
    }

    @Implementation
    protected SkyOFWrapper native_getOFWrapper(long nativeAddress) {
        return effect(nativeAddress).ofWrapper;
    }

    @Implementation
    protected void native_disable(long nativeAddress, int flag) {
        effect(nativeAddress).disabledFlags = flag;
    }

    @Implementation
    protected SkyInputList native_getInputList(long nativeAddress) {
        return effect(nativeAddress).inputList;
    }

    @Implementation
    protected void native_removeFromOwner(long nativeAddress) {
        effect(nativeAddress).owner.remove(realEffect);
        SkyEngine.release(nativeAddress);
    }

    /** Applies the parameters again; the stand-in keeps no rendered state, so nothing is redone. */
    @Implementation
    protected void native_reload(long nativeAddress) {
        effect(nativeAddress);
    }

    /** Merges the given parameters into the effect's parameters. */
    @Implementation
    protected void native_updateParams(long nativeAddress, String params) {
        SkyEngine.Effect effect = effect(nativeAddress);
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<Map<String, Object>>() {}.getType();
        Map<String, Object> merged = gson.fromJson(effect.params, type);
        merged.putAll(gson.<Map<String, Object>>fromJson(params, type));
        effect.params = gson.toJson(merged);
    }

    @Implementation
    protected SkyTimeRange native_getTimeRange(long nativeAddress) {
        return effect(nativeAddress).timeRange;
    }

    @Implementation
    protected String native_getParams(long nativeAddress) {
        return effect(nativeAddress).params;
    }
}
