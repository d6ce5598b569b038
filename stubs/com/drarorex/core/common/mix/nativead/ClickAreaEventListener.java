// Stand-in for the ad SDK's internal ClickAreaEventListener: a mixed-ad listener that is told which
// area of the ad a click hit before the click itself.
package com.drarorex.core.common.mix.nativead;

import com.drarorex.core.common.mix.nativead.render.MixAdEventListener;

public interface ClickAreaEventListener extends MixAdEventListener {
    void setClickArea(int clickArea);
}
