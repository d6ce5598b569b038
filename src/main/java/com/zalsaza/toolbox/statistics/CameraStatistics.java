package com.zalsaza.toolbox.statistics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's statistics, as the parts that can write themselves out (DumpToFileTask writes
 * them all into one file): here the timing marks.
 */
public class CameraStatistics {
    private final Dumper[] dumpers = {DurationFormatter.getInstance()};

    public interface Dumper {
        void dump(FileOutputStream out) throws IOException;
    }

    public static Dumper[] getDumpers(CameraStatistics statistics) {
        return statistics.dumpers;
    }
}
