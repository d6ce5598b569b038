/*
 * Declares source-retained marker annotations, one outer and four nested, none with members, so
 * the compiler discards them and they carry nothing at run time.
 */
package app.annotation2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareTypes {

    @Retention(RetentionPolicy.SOURCE)
    @interface Platform {
    }

    /**
     * 文件类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FileType {
    }

    /**
     * 视频/图片类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VideoType {
    }


    /**
     * 文本类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TextType {
    }
}
