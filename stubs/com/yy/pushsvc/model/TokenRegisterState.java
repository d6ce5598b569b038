// Stand-in for the push SDK's channel register state (not served): which channels were asked to
// register and how each answered.
package com.yy.pushsvc.model;

import com.yy.pushsvc.core.log.PushLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenRegisterState {
    private static final TokenRegisterState instance = new TokenRegisterState();

    private final Map<String, String> states = new ConcurrentHashMap<>();

    public static TokenRegisterState getInstance() {
        return instance;
    }

    /** Marks each channel as waiting for its token. */
    public void doStateCheck(Set<String> channels) {
        for (String channel : channels) {
            states.putIfAbsent(channel, "waiting");
        }
        PushLog.inst().log("TokenRegisterState " + states);
    }

    public void addRegisterTokenState(String channel, boolean success, String code, String msg) {
        states.put(channel, success ? "ok" : "failed " + code + " " + msg);
        PushLog.inst().log("TokenRegisterState " + channel + " " + states.get(channel));
    }
}
