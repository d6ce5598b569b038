// Stand-in for the ad SDK's internal AdScreenView: marks a view that an ad screen can hold.
package com.drarorex.core.common.view;

public interface AdScreenView {
}
