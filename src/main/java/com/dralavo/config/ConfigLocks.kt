/*
 * Singleton holding one private ReentrantReadWriteLock, created when the object first loads.
 */
package com.dralavo.config

import java.util.concurrent.locks.ReentrantReadWriteLock

object ConfigLocks {

    // lock
    private val configLock = ReentrantReadWriteLock()
}
