package com.drarorex.basead.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.piccut.R;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.AdContent;
import com.drarorex.core.common.entity.AdViewSetting;
import com.drarorex.core.common.entity.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimplePlayerBannerMediaViewTest {
    @Test
    public void muteButtonTogglesThePlayersSound() {
        SimplePlayerBannerMediaView view = new SimplePlayerBannerMediaView(RuntimeEnvironment.getApplication());
        AdContent content = new AdContent();
        content.dataInfo = new DataInfo();
        content.adConfig = new AdConfig();
        AdViewSetting setting = new AdViewSetting();
        setting.videoMute = true;
        view.initPlayerView(content, setting, null);
        assertTrue(view.player.isMuted());

        view.findViewById(R.id.myoffer_btn_mute_id).performClick();
        assertFalse(view.player.isMuted());
        view.findViewById(R.id.myoffer_btn_mute_id).performClick();
        assertTrue(view.player.isMuted());
    }
}
