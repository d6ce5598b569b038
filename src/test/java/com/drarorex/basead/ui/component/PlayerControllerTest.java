package com.drarorex.basead.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.ai.piccut.R;
import com.drarorex.basead.entity.PlayConfig;
import com.drarorex.basead.entity.PlayEventData;
import com.drarorex.basead.tracking.EventSender;
import com.drarorex.basead.ui.animplayerview.BasePlayerView;
import com.drarorex.basead.ui.listener.PlayStateListener;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerControllerTest {
    @Test
    public void playingToTheEndSendsStartQuartilesAndEnd() {
        Context context = RuntimeEnvironment.getApplication();
        DataInfo offer = new DataInfo();
        offer.offerId = "offer-1";
        offer.videoUrl = "http://127.0.0.1/ad.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(offer.videoUrl), new ShadowMediaPlayer.MediaInfo(2000, 0));
        FrameLayout parent = new FrameLayout(context);
        BasePlayerView playerView = new BasePlayerView(context);
        playerView.setId(R.id.myoffer_player_view_id);
        parent.addView(playerView);

        PlayerController controller = new PlayerController(parent, new AdConfig(), offer);
        final List<Integer> playEvents = new ArrayList<>();
        controller.setCallback(new PlayStateListener() {
            @Override
            public void onVideoDuration(long duration) {
                playEvents.add((int) duration);
            }

            @Override
            public void onPlayEvent(int action) {
                playEvents.add(action);
            }
        });
        controller.setDataProvider(new PlayerController.DataProvider() {
            @Override
            public PlayConfig getPlayConfig() {
                return new PlayConfig();
            }

            @Override
            public PlayEventData getTrackingData() {
                return new PlayEventData();
            }
        });
        controller.createPlayer(true, null);
        controller.resumePlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventSender.TAG)) {
            sent.add(item.msg);
        }
        assertEquals(6, sent.size());
        String[] expected = {"1", "2", "3", "4", "5", "31"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("event " + expected[i] + " offer offer-1", sent.get(i));
        }
        assertEquals(List.of(2000, 101, 107), playEvents);
        assertTrue(controller.isCompleted() && controller.isMuted());
    }
}
