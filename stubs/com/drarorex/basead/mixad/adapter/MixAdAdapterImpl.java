// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its mixed-ad adapter.
package com.drarorex.basead.mixad.adapter;

import com.drarorex.core.common.mix.adapter.api.MixAdAdapter;

public class MixAdAdapterImpl implements MixAdAdapter {
}
