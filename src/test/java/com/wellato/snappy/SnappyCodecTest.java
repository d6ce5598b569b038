package com.wellato.snappy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.iq80.snappy.Snappy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnappyCodecTest {
    @Test
    public void compressesRepeatedBytes() throws Exception {
        byte[] input = new byte[1024];
        Arrays.fill(input, (byte) 'a');
        byte[] packed = SnappyCodec.compress(input);
        assertTrue(packed.length < 100);
        assertArrayEquals(input, Snappy.uncompress(packed, 0, packed.length));
    }
}
