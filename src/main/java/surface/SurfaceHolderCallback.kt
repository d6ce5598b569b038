package surface

import android.view.SurfaceHolder
import com.yy.skymedia.SkyEditPlayerView

/**
 * The preview player's surface events as one readiness flag: a changed surface is ready, a
 * destroyed one is not.
 */
interface SurfaceHolderCallback : SkyEditPlayerView.OnSurfaceHolderCallback {
    fun onSurfaceChanged(isPrepared: Boolean)

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {}

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) = onSurfaceChanged(true)

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder?) = onSurfaceChanged(false)
}
