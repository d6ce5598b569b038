package media.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultPlaybackControlTest {
    @Test
    public void offscreenSurfaceLivesUntilRelease() {
        DefaultPlaybackControl control = new DefaultPlaybackControl(16, 16);
        assertTrue(control.isActive());
        assertTrue(control.renderer.getWidth() == 16);
        control.pause();
        control.release();
        assertFalse(control.isActive());
    }
}
