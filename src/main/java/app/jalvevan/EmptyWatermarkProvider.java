/*
 * Supplies no watermark items: watermarkItems returns null for any context and index.
 */
package app.jalvevan;

import androidx.annotation.NonNull;

import java.util.List;

public class EmptyWatermarkProvider implements WatermarkProvider {
    @Override
    public List<Object> watermarkItems(@NonNull Object context, int index) {
        return null;
    }
}
