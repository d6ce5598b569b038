package com.zalsaza.toolbox.statistics;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DumpToFileTaskTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void timingMarksAreDumpedIntoTheFile() throws Exception {
        DurationFormatter.getInstance().markStart(4, 1000);
        DurationFormatter.getInstance().markEnd(4, 1250);
        DumpToFileTask task = new DumpToFileTask();
        task.filePath = new File(dir.getRoot(), "stats/camera.txt").getPath();
        task.statistics = new CameraStatistics();
        task.run();
        String dump = new String(Files.readAllBytes(new File(task.filePath).toPath()));
        assertTrue(dump, dump.contains("slot 4: start 1000, end 1250, 250 ms"));
    }
}
