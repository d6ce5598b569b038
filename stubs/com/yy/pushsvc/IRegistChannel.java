// Stand-in for the push SDK's token-channel callback (not served).
package com.yy.pushsvc;

public interface IRegistChannel {
    void onRegToken(String type, String token);
}
