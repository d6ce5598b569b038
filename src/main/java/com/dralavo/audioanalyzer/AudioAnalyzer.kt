/*
 * Groups the Analyzer marker interface and the callback that receives beat lists.
 */
package com.dralavo.audioanalyzer

class AudioAnalyzer {
       companion object {

    }

       interface Analyzer {
    }

       interface ResultCallback {
               fun onResult(beats: ArrayList<Float>)
    }
}
