package com.zalsaza.gpuimagefilter.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Looper;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.LookupTableFilterParameter;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.ymrmodel.YYMediaSample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private static final String LUT = "{\"order\":5,\"params\":[{\"mPathParam\":\"/lut.png\",\"mIntensityParam\":0.5,"
            + "\"mPrivateConf\":{\"key_output_width\":720}}]}";

    @Test
    public void filterFromJsonIsAddedChangedAndRemovedOnTheListenersLooper() {
        HandlerThread thread = new HandlerThread("filters");
        thread.start();
        Looper looper = thread.getLooper();
        FilterInfoDispatcher dispatcher = new FilterInfoDispatcher(looper, 41);
        List<String> events = new ArrayList<>();
        FilterInfo[] added = new FilterInfo[1];
        dispatcher.registerCallback(27, new FilterInfoDispatcher.FilterInfoCallback() {
            public void onRemove(Integer id) { events.add("removed " + id); }
            public void onAdd(FilterInfo info) {
                assertSame(looper, Looper.myLooper());
                added[0] = info;
                events.add("added " + info.filterId);
            }
            public void onModify(FilterInfo info) { events.add("changed " + info.parameters.size()); }
            public void onFilterConfUpdate(Integer type, Object config, BaseFilterParameter param) { }
            public FilterInfo getFilterInfo() { return added[0]; }
            public void clear() { }
        });

        FilterManager manager = FilterManager.getInstance();
        int id = manager.createParameter(27, LUT, 41);
        manager.addParameter(id, new LookupTableFilterParameter(), 41);
        assertTrue(manager.removeParameter(id, 41));
        shadowOf(looper).idle();

        assertEquals(List.of("added " + id, "changed 2", "removed " + id), events);
        LookupTableFilterParameter param = (LookupTableFilterParameter) added[0].parameters.firstEntry().getValue();
        assertEquals("/lut.png", param.mPathParam);
        assertEquals(0.5f, param.mIntensityParam, 0f);
        assertEquals(720, param.mPrivateConf.get("key_output_width"));
        dispatcher.release();
        thread.quit();
    }

    @Test
    public void sessionJsonBuildsTheGroupsFiltersInOrderAndTheLutAtHalfTintsAFrameHalfway() throws Exception {
        // a table that turns every colour red
        File table = dir.newFile("red.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(table)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FilterGroup group = new FilterGroup(RuntimeEnvironment.getApplication(), 42, Looper.getMainLooper());
        group.mOutputWidth = 4;
        group.mOutputHeight = 4;
        group.initOfContext("4x4");
        group.start();
        FFmpegFilterSessionWrapper session = new FFmpegFilterSessionWrapper(42);
        session.setFilterJson("[{\"type\":19,\"order\":9}," + LUT.replace("{\"order\":5", "{\"type\":27,\"order\":5")
                .replace("/lut.png", table.getPath()) + "]");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, session.getSessionStatus());
        ArrayList<BaseFilter> filters = group.filterListUpdater.filters;
        assertEquals(2, filters.size());
        LookupTableFilter lut = (LookupTableFilter) filters.get(0);
        assertEquals(table.getPath(), lut.lookupPath);
        assertEquals(0.5f, lut.intensity, 0f);
        assertTrue(filters.get(1) instanceof BlurFilter);

        // a blue frame comes out half way to red
        ByteBuffer blue = ByteBuffer.allocate(4 * 4 * 4);
        for (int i = 0; i < 16; i++) blue.putInt(0x0000ffff);
        YYMediaSample frame = new YYMediaSample();
        frame.mWidth = 4;
        frame.mHeight = 4;
        frame.mTextureId = new GlTexture((ByteBuffer) blue.rewind(), 4, 4, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE).getTextureId();
        lut.processMediaSample(frame, null);
        byte[] tinted = group.readPixels(frame);
        assertArrayEquals(new byte[]{(byte) 128, 0, (byte) 128, (byte) 255}, Arrays.copyOfRange(tinted, 60, 64));
        group.destroy();
    }
}
