/*
 * Decodes a WAV file, feeds each 1024-sample spectrum with the set overlap to the RhythmDetector,
 * and passes detectBeats' result to the callback. Every lateinit field must be set before invoke;
 * any exception, an unset field included, is printed and the callback is skipped.
 */
package com.dralavo.audioanalyzer

import com.badlogic.audio.io.WaveDecoder
import java.io.FileInputStream
import spectrum.SpectrumProvider

internal class DivideAudioByRhythmAction() : () -> Unit {
    lateinit var filePath: String
    var overlap: Int = 0
    lateinit var rhythmDetector: RhythmDetector
    lateinit var callback: AudioAnalyzer.ResultCallback

    override fun invoke() {
        println("Fragmenting Starting")
        try {
            val audioInputStream = WaveDecoder(FileInputStream(filePath))
            var spectrumProvider = SpectrumProvider(audioInputStream, 1024, overlap, true)
            var fftResult = spectrumProvider.nextSpectrum()
            rhythmDetector.prepare(
                fftResult.size
            )

            // The first spectrum also sizes the detector and is processed first; nextSpectrum
            // returning null ends the loop.
            while (true) {
                rhythmDetector.processSpectrum(spectrumProvider, fftResult)
                fftResult = spectrumProvider.nextSpectrum()
                if (fftResult == null) break
            }

            callback.onResult(rhythmDetector.detectBeats())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
