package quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuaneFenManagerTest {
    @Test
    public void sizeAndTouchesReachTheGame() {
        List<String> events = new ArrayList<>();
        QuaneFenManager manager = new QuaneFenManager();
        manager.callback = events::add;
        manager.viewWidth = 320;
        manager.viewHeight = 240;
        manager.initialize(RuntimeEnvironment.getApplication());
        assertTrue(manager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        assertEquals(List.of("size 320x240", "touch 0 10,20"), events);
        manager.destroy();
    }
}
