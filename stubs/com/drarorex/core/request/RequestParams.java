// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the parameters of an ad request.
package com.drarorex.core.request;

public class RequestParams {
}
