package com.dralavo.arch.observable;

/**
 * The work of an ExecuteObservable: runs once on subscribe, cancelled on dispose.
 */
public interface AdInfoMapper<T> {

    T execute() throws Exception;

    void cancel();
}
