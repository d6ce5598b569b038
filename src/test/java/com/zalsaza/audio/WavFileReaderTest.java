package com.zalsaza.audio;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavFileReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static int le32(int v) {
        return Integer.reverseBytes(v);
    }

    private static short le16(int v) {
        return Short.reverseBytes((short) v);
    }

    @Test
    public void openGivesTheDurationOf16BitPcm() throws Exception {
        int rate = 8000;
        int dataSize = rate * 2 * 2;
        File wav = dir.newFile("two-seconds.wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.writeBytes("RIFF"); out.writeInt(le32(36 + dataSize)); out.writeBytes("WAVE");
            out.writeBytes("fmt "); out.writeInt(le32(16)); out.writeShort(le16(1)); out.writeShort(le16(1));
            out.writeInt(le32(rate)); out.writeInt(le32(rate * 2)); out.writeShort(le16(2)); out.writeShort(le16(16));
            out.writeBytes("data"); out.writeInt(le32(dataSize));
            out.write(new byte[dataSize]);
        }
        WavFileReader reader = new WavFileReader();
        assertEquals(2000, reader.open(wav.getPath()));
        assertEquals(1, reader.getChannels());
        assertEquals(rate, reader.getSampleRate());
        reader.seek(1500);
        assertEquals(1000, reader.read(new byte[1000], 1000));
        assertEquals(7000, reader.read(new byte[8000], 8000));
        reader.release();
    }
}
