/*
 * Consumer that hands each Disposable it receives to its holder field, which must be set before
 * accept runs.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class DisposableConsumer implements Consumer<Disposable> {
    public DisposableHolder holder;

    DisposableConsumer() {
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        holder.setDisposable(disposable);
    }
}
