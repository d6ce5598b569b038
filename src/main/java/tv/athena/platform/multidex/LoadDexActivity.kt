/*
 * Runs in the MultiDex loading process: when created it logs its pid and hands itself to
 * LoadDexHelper.executeLoadDex.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.os.Bundle
import android.os.Process
import android.util.Log

class LoadDexActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("LoadDexActivity", "---------LoadDexActivity start loadDex----------in process " + Process.myPid())
        LoadDexHelper.executeLoadDex(this)
    }
}
