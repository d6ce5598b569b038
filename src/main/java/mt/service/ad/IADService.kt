/*
 * Declares the contract for an ad service. Configuration is added either as a raw string or as a
 * ServerADConfig, and clearADConfig removes it. Ads are then addressed by an integer id: they can
 * be checked with canShowAD, built into an ADSet, shown into an Activity and container with a
 * Boolean result, or destroyed.
 */
package mt.service.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import androidx.annotation.Keep

import cb.ADSet
import cb.ADShowListener

@Keep
interface IADService {
    /**
     * The empty companion lets extensions be declared on IADService.Companion and called through
     * the interface name.
     */
    companion object

    fun addADConfig(str: String)
    fun addADConfig(config: ServerADConfig)
    fun adid(contxt: Context): String?
    fun limitAdTrack(contxt: Context): Boolean?
    fun canShowAD(id:Int):Boolean
    fun clearADConfig()
    fun destroyAd(id:Int)
    fun initializeAds(context: Context)
    fun createAdSet(id:Int,context: Activity?, container: ViewGroup?):ADSet?
    fun showADIfCould(id:Int,context: Activity?, container: ViewGroup?,listener: ADShowListener?):Boolean
}
