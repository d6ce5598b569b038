// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): what the ad page is started
// with.
package com.drarorex.core.basead.params;

import java.io.Serializable;

public class AdShowParams implements Serializable {
    public String placementId;
    public boolean useMediationView;
}
