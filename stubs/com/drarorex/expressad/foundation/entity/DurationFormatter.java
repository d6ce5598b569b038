// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the payload type that a cache
// entry of the express-ad cache holds.
package com.drarorex.expressad.foundation.entity;

public class DurationFormatter {
}
