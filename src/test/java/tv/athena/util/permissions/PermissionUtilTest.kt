package tv.athena.util.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.permissions.helper.Action

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionUtilTest {
    @Test
    fun onlyTheMissingPermissionIsAskedAndItsDenialReportedAsIsAnInterruptedRequest() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val denied = mutableListOf<List<String>>()
        val granted = mutableListOf<List<String>>()
        for (answer in listOf(intArrayOf(PackageManager.PERMISSION_DENIED), intArrayOf())) {
            PermissionUtil.requestPermissions(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .onDenied(object : Action<List<String>> {
                    override fun onAction(data: List<String>) {
                        denied += data
                    }
                }).onGranted(object : Action<List<String>> {
                    override fun onAction(data: List<String>) {
                        granted += data
                    }
                }).start()
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            val names = if (answer.isEmpty()) arrayOf() else asked.requestedPermissions
            activity.onRequestPermissionsResult(asked.requestCode, names, answer)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        }
        assertEquals(listOf(listOf(Manifest.permission.CAMERA), listOf(Manifest.permission.CAMERA)), denied)
        assertEquals(listOf<List<String>>(), granted)
    }
}
