// Stand-in for the AppLovin SDK (not served here): the SDK instance ads are requested through.
package com.applovin.sdk;

public class AppLovinSdk {
}
