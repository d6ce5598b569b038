// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the play settings sent with an
// ad video's tracking events.
package com.drarorex.basead.entity;

public class PlayConfig {
}
