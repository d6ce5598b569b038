package com.zalsaza.toolbox.statistics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera's timing marks: markStart and markEnd of a numbered slot (wall-clock ms); dump
 * writes each slot's last start, end and their difference.
 */
public final class DurationFormatter implements CameraStatistics.Dumper {
    private static final DurationFormatter INSTANCE = new DurationFormatter();
    private final Map<Integer, long[]> slots = new TreeMap<>();

    private DurationFormatter() {
    }

    public static DurationFormatter getInstance() {
        return INSTANCE;
    }

    public synchronized void markStart(int slot, long ms) {
        slot(slot)[0] = ms;
    }

    public synchronized void markEnd(int slot, long ms) {
        slot(slot)[1] = ms;
    }

    private long[] slot(int slot) {
        long[] marks = slots.get(slot);
        if (marks == null) {
            marks = new long[]{0, 0};
            slots.put(slot, marks);
        }
        return marks;
    }

    @Override
    public synchronized void dump(FileOutputStream out) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, long[]> e : slots.entrySet()) {
            long[] m = e.getValue();
            text.append("slot ").append(e.getKey()).append(": start ").append(m[0]).append(", end ")
                    .append(m[1]).append(", ").append(m[1] >= m[0] && m[0] > 0 ? (m[1] - m[0]) + " ms" : "open")
                    .append('\n');
        }
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
