package com.dralavo.common.ZCOMM;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EPlatformTest {

    @Test
    public void convertFindsTheConstantByWireValueOrLabel() {
        assertSame(EPlatform.E_PF_WeChat, EPlatform.convert(EPlatform._E_PF_WeChat));
        assertSame(EPlatform.E_PF_WEIBO, EPlatform.convert("E_PF_WEIBO"));
        assertNull(EPlatform.convert(0));
        assertNull(EPlatform.convert("e_pf_qq"));
    }
}
