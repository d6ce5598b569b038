package app.jalvevan;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 视频水印
 */
public interface WatermarkProvider {
    /**
     * 返回相应的水印item列表。
     * @param context 自定义的业务场景context
     * @param biz 当前业务biz
     */
    List<Object> watermarkItems(@NonNull Object context, int biz);
}
