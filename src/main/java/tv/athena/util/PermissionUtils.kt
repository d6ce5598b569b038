/*
 * Checks microphone and camera access by opening the real hardware, not by looking up granted
 * permissions. checkAudioAuth starts a 44100 Hz stereo 16-bit recording and treats a failed start
 * or a failed read as no access. checkCameraAuth picks a camera by its facing and tries up to
 * three times to open and configure it. Each method releases the device it opened before it
 * returns, and the two share only the log tag.
 */
package tv.athena.util

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import tv.athena.util.log.ULog

object PermissionUtils {
    private const val TAG = "PermissionUtils"


    /**
     * 麦克风权限检测 <p/>
     * @return true 有麦克风权限 <p/>
     */
    @JvmStatic
    fun checkAudioAuth(): Boolean {
        // This is the smallest buffer for this format; it also sizes the array used for the test
        // read below.
        val bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        var record: AudioRecord? = null
        try {
            record = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
            record.startRecording()
        } catch (e: Throwable) {
            ULog.e(TAG, {}, e)
            record?.release()
            return false
        }

        // Any state other than recording or stopped means the start did not take effect, which
        // counts as no access.
        if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING && record.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
            record.release()
            return false
        }

        // A stopped state after startRecording is accepted as access without trying a read.
        if (record.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            record.release()
            return true
        } else {
            val bytes = ByteArray(bufferSize)
            // Reads at most 1024 bytes; a result of zero or less means no audio data came through.
            val readSize = record.read(bytes, 0, 1024)
            if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize <= 0) {
                record.stop()
                record.release()
                return false
            } else {
                record.stop()
                record.release()
                return true
            }
        }
    }

    /**
     * 相机权限检测 <p/>
     * @return true 有摄像头权限 <p/>
     */
    @JvmStatic
    fun checkCameraAuth(isCameraFront: Boolean): Boolean {
        // -1 means no camera with the wanted facing was found; below it falls back to camera 0,
        // also when querying camera info throws.
        var cameraID = -1
        try {
            val cameraInfo = android.hardware.Camera.CameraInfo()
            val cameraCount = Camera.getNumberOfCameras()
            for (i in 0 until cameraCount) {
                android.hardware.Camera.getCameraInfo(i, cameraInfo)
                if (isCameraFront && cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraID = i
                    break
                } else if (!isCameraFront && cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraID = i
                    break
                }
            }
        } catch (e: Exception) {
            ULog.i(TAG, "CameraInfo:$e")
            cameraID = -1
        }
        if (cameraID == -1) {
            cameraID = 0
        }
        var mCamera: android.hardware.Camera? = null
        // Three attempts (tryTime 0, 1, 2). The finally block releases the camera on every
        // attempt, including the one that returns true, because finally runs before the return
        // completes.
        for (tryTime in 0..2) {
            try {
                mCamera = Camera.open(cameraID)
                // Reading the parameters and writing them back makes an attempt fail when the
                // camera opens but cannot be configured, not only when open throws.
                mCamera!!.parameters = mCamera.parameters
                ULog.i(TAG, "openCamera OK cameraID:$cameraID try time=$tryTime")
                return true
            } catch (e: Exception) {
                ULog.e(TAG, "openCamera cameraID:$cameraID try time=$tryTime ", e)
            } finally {
                if (mCamera != null) {
                    try {
                        mCamera!!.release()
                        mCamera = null
                    } catch (e: Exception) {
                        ULog.e(TAG, "checkRecordAuth release IOException ", e)
                    }
                }
            }
        }
        // Reached only after all three attempts threw.
        return false
    }
}
