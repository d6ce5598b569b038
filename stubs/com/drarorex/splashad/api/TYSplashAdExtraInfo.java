// Stand-in for the ad SDK: details of a splash dismissal.
package com.drarorex.splashad.api;

public class TYSplashAdExtraInfo {
}
