package app.permission

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.commonutil.system.RuntimeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionRequesterTest {
    @Test
    fun aDenialLeadsThroughTheSettingsPageBackToTheCallback() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = ArrayList<String>()
        val requester = PermissionRequester(activity)
        requester.requestPermissions(object : PermissionCallback {
            override fun onGranted() { results.add("granted") }
            override fun onDenied() { results.add("denied") }
        }, Manifest.permission.CAMERA)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        requester.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        requester.onActivityResult(settings.requestCode, 0, null)
        assertEquals(listOf("granted"), results)
    }
}
