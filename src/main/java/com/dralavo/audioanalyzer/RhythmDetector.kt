/*
 * Turns per-band spectral flux into beat gaps. bandRanges holds start/end frequency pairs, one
 * band each. spectralFlux must be assigned before prepare adds a list per band; then
 * processSpectrum runs once per FFT frame and detectBeats once at the end.
 */
package com.dralavo.audioanalyzer

import spectrum.SpectrumProvider
import spectrum.ThresholdFunction

class RhythmDetector: AudioAnalyzer.Analyzer {
    lateinit var bandRanges: FloatArray
    var windowSize: Int = 0
    var sampleRate: Int = 0
    lateinit var thresholdFactors: FloatArray
    lateinit var spectralFlux: ArrayList<ArrayList<Float>>
    lateinit var lastSpectrum: FloatArray

    fun prepare(size: Int) {
        // store last FFT result for differencing in process
        lastSpectrum = FloatArray(size)

        // create array lists in the spectralFlux array for each band
        for (i in 0 until (bandRanges.size / 2)) {
            spectralFlux.add(ArrayList())
        }
    }

    fun processSpectrum(spectrumProvider: SpectrumProvider, spectrum: FloatArray) {
        // Calculate spectral flux and collect it in spectralFlux
        for (i in bandRanges.indices step 2) {
            // calculate start and end fft bins
            val start = spectrumProvider.fft().frequencyToBin(bandRanges[i])
            val end = spectrumProvider.fft().frequencyToBin(bandRanges[i + 1])

            var flux = 0f
            // calculate spectral flux in band
            if (start <= end)
                for (j in start..end) {
                    val value = spectrum[j] - lastSpectrum[j]

                    // Only rises count: a bin difference of -3 adds 0, and one of 2 adds 2.
                    flux += (value + Math.abs(value)) / 2
                }

			spectralFlux[i / 2].add(flux)
		}

		// lastSpectrum starts as zeros, so the first frame's flux is the plain sum of its bins.
		System.arraycopy(spectrum, 0, lastSpectrum, 0, spectrum.size)
	}

    fun detectBeats(): ArrayList<Float> {
		val threshold = ArrayList<List<Float>>()

		for (i in 0 until (bandRanges.size / 2)) {
			threshold.add(ThresholdFunction(windowSize, thresholdFactors[i]).calculate(spectralFlux[i]))
		}

		val superThreshold = ArrayList<HashMap<String, Float>>()
		var avg = 0f

		for (i in 0 until (bandRanges.size / 2)) {
			avg = 0f
			for (j in 0 until spectralFlux[i].size) {
				avg += spectralFlux[i][j]
			}
			avg /= spectralFlux[i].size

			for (j in 0 until spectralFlux[i].size) {
				if ((spectralFlux[i][j] - threshold[i][j]) > 0 && spectralFlux[i][j] > avg) {
					val item = HashMap<String, Float>()
					item["value"] = spectralFlux[i][j]
					item["index"] = j.toFloat()
					superThreshold.add(item)
				}
			}
		}

		superThreshold.sortWith(ValueComparator)
		// Keeps the strongest 5%, truncated: 45 candidates give 2 beats, and fewer than 20 give
		// none.
		val beats = superThreshold.subList(0, (superThreshold.size * 0.05).toInt())
        val maxItem = HashMap<String, Float>()
        maxItem["value"] = 0f
		// End sentinel at the frame count, so the list is never empty.
		maxItem["index"] = spectralFlux[0].size.toFloat()
        beats.add(maxItem)
        beats.sortWith(IndexComparator)

		for (i in beats.size - 1 downTo 0) {
			if (i > 0 && beats[i]["index"]!!.toInt() == beats[i - 1]["index"]!!.toInt()) {
				beats.removeAt(i)
			}
		}

		var last = Integer.MAX_VALUE
		val epsilon = 100
		// Walking backwards, an anchor drops earlier beats within 100 frames. The first farther
		// beat is kept and clears the anchor, so the beat after it becomes the next anchor.
		// Indices 280, 300, 450, 500 leave 280, 300, 500.
		for (i in (beats.size - 1) downTo 0) {
			val beat = beats[i]["index"]!!.toInt()

			if (last != Integer.MAX_VALUE) {
				if (beat > (last - epsilon)) {
					beats.removeAt(i)
				}
			} else {
				last = beat
			}

			if (beat < (last - epsilon) && last != Integer.MAX_VALUE) {
				last = Integer.MAX_VALUE
			}
		}

        val beatInSec = ArrayList<Float>()
        var lastTime = 0f
		for (beat in beats) {
            // Gap since the previous beat, with frames scaled by sampleRate/44100: with 512,
            // indices 100 and 300 give about 1.161 and 2.322.
            beatInSec.add(beat["index"]!! * (sampleRate / 44100f) - lastTime)
            lastTime = beat["index"]!! * (sampleRate / 44100f)
        }

        return beatInSec
    }
}
