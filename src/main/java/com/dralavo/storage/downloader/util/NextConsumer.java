/*
 * Consumer that calls onNext on each DisposableHolder it receives.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.functions.Consumer;

final class NextConsumer implements Consumer<DisposableHolder<Object>> {

    public NextConsumer() {
    }

    @Override
    public void accept(DisposableHolder<Object> holder) throws Exception {
        holder.onNext();
    }
}
