package com.dralavo.audioanalyzer

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.DataOutputStream
import java.io.FileOutputStream
import java.util.Random

class DivideAudioByRhythmActionTest {
    @get:Rule
    val dir = TemporaryFolder()

    private val hitSeconds = listOf(0.5, 3.0, 5.5, 8.0)

    /** 10 s of quiet hum at 44.1 kHz with a noise drum hit at each of [hitSeconds], the last one soft. */
    private fun drumLoop(): String {
        val rate = 44100
        val samples = ShortArray(rate * 10) { i -> (Math.sin(i * 0.01) * 300).toInt().toShort() }
        val random = Random(7)
        for (hit in hitSeconds) {
            val start = (hit * rate).toInt()
            val loudness = if (hit == hitSeconds.last()) 2000 else 8000
            for (i in 0 until rate / 10) {
                val decay = 1 - i / (rate / 10.0)
                samples[start + i] = (random.nextGaussian() * loudness * decay).toInt().coerceIn(-32768, 32767).toShort()
            }
        }
        val file = dir.newFile("drums.wav")
        DataOutputStream(FileOutputStream(file)).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            out.writeBytes("RIFF"); le32(36 + samples.size * 2); out.writeBytes("WAVEfmt ")
            le32(16); le16(1); le16(1); le32(rate); le32(rate * 2); le16(2); le16(16)
            out.writeBytes("data"); le32(samples.size * 2)
            samples.forEach { le16(it.toInt()) }
        }
        return file.path
    }

    @Test
    fun beatsFallOnTheDrumHits() {
        val detector = RhythmDetector().apply {
            bandRanges = FloatArray(20) { 500f * it }
            windowSize = 10
            sampleRate = 44100
            thresholdFactors = FloatArray(10) { 1.5f }
            spectralFlux = ArrayList()
        }
        var result: ArrayList<Float>? = null
        DivideAudioByRhythmAction().apply {
            filePath = drumLoop()
            rhythmDetector = detector
            callback = object : AudioAnalyzer.ResultCallback {
                override fun onResult(beats: ArrayList<Float>) {
                    result = beats
                }
            }
        }.invoke()
        val hitFrames = hitSeconds.map { it * 44100 / 1024 }
        var frame = 0f
        val beats = result!!.dropLast(1)
        assertTrue(beats.isNotEmpty())
        for (gap in beats) {
            frame += gap
            assertTrue("beat at frame $frame", hitFrames.any { Math.abs(it - frame) <= 2 })
        }
    }
}
