/*
 * Error consumer that prints each Throwable's stack trace to standard error.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.functions.Consumer;

/**
 * 打印异常堆栈的错误处理
 */
final class ErrorPrintConsumer implements Consumer<Throwable> {
    public ErrorPrintConsumer() {
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }
}
