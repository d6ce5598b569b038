/*
 * Chooses which camera controller implementation to build, and can switch the Camera2 path off.
 * createCamera asks isCamera2Supported, which combines the shared HardwareSupport flag with the
 * API level. disableCamera2IfUnusable clears that flag when the device check fails, so running it
 * before createCamera makes later creations return a Camera1Controller.
 */
package camera;

import android.content.Context;
import android.os.Build;

import com.zalsaza.common.CommonManager;
import com.zalsaza.toolbox.camera.core.Camera1Controller;
import com.zalsaza.toolbox.camera.core.Camera2Controller;
import com.zalsaza.toolbox.camera.core.CameraController;
import com.zalsaza.toolbox.camera.utils.CameraUtils;
import com.zalsaza.toolbox.log.Logger;

import hardware.HardwareSupport;

public class CameraFactory {
    public static CameraController createCamera() {
        CameraController camera;
        // Camera2Controller is given the application context from CommonManager, whereas
        // Camera1Controller is built without a context.
        if (isCamera2Supported()) {
            camera = new Camera2Controller(CommonManager.getInstance().getAppContext());

            Logger.info("[camera]", "choose camera2..................");
        } else {

            camera = new Camera1Controller();

            Logger.info("[camera]", "choose camera1..................");
        }
        return camera;
    }

    public static boolean isCamera2Supported() {

        // Both conditions must hold: the hardware flag must be set and the API level must be
        // Lollipop (21) or newer.
        return HardwareSupport.isCamera2Enabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    }


    public static void disableCamera2IfUnusable(Context context) {
        // Nothing to check when Camera2 is already off or the API level is too low.
        if (!isCamera2Supported()) {
            return;
        }

        boolean deprecatedCamera = CameraUtils.supportsCamera2(context, CommonManager.getInstance().getAppContext());

        // A false result clears the shared flag for later isCamera2Supported and createCamera
        // calls; nothing here sets it back.
        if (!deprecatedCamera) {
            HardwareSupport.setCamera2Enabled(false);
        }
    }

}
