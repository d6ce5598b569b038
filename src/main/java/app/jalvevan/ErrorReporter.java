package app.jalvevan;

import androidx.annotation.NonNull;

/**
 * 错误上报器
 */
public interface ErrorReporter {

    /**
     * 上报错误信息
     * @param e 错误
     */
    void reportError(@NonNull Throwable e);
}
