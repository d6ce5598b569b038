/*
 * Consumer that calls onComplete on each DisposableHolder it receives.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.functions.Consumer;

final class CompleteConsumer implements Consumer<DisposableHolder> {
    public CompleteConsumer() {
    }

    @Override
    public void accept(DisposableHolder holder) throws Exception {
        holder.onComplete();
    }
}
