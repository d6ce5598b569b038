package codec;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.language.Soundex;
import org.junit.Test;

public class EncoderComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void sortsByTheEncodingsOfItsEncoder() {
        List<String> names = new ArrayList<>(Arrays.asList("Rupert", "Ashcraft", "Robert"));
        names.sort(new EncoderComparator(new Soundex()));
        // Soundex: Ashcraft A261 before Rupert and Robert, both R163, which keep their order.
        assertEquals(Arrays.asList("Ashcraft", "Rupert", "Robert"), names);
    }
}
