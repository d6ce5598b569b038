package com.dralavo.arch

import android.app.Application
import com.ai.piccut.ProvidersFirstRunner
import com.dralavo.arch.observable.EmitterSource
import com.dralavo.arch.observable.ObservableFactory
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(ProvidersFirstRunner::class)
@Config(application = Application::class)
class ArchInitProviderTest {

    /** The manifest's provider, created as the app starts, sets the arch error handling up: a late network error is dropped, a bug still surfaces. */
    @Test
    fun errorsThatCanNotGoDownstreamAreSortedAfterStart() {
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        val surfaced = mutableListOf<Throwable>()
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> surfaced += e }
        try {
            completeThrowing(IOException("socket closed"))
            val bug = IllegalStateException("bug")
            completeThrowing(bug)
            assertEquals(listOf<Throwable>(bug), surfaced)
        } finally {
            thread.uncaughtExceptionHandler = before
        }
    }

    private fun completeThrowing(error: Throwable) {
        ObservableFactory.fromEmitter(object : EmitterSource<String> {
            override fun subscribe2(emitter: EmitterSource.Emitter<String>) = emitter.onComplete()
            override fun cancel() {}
        }).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: String) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() = throw error
        })
    }
}
