package tv.athena.util.permissions

import android.Manifest

/**
 * Permission constants object.
 */


object Permission {

    /**
     * Arrays of related permissions that can be requested together; each entry refers to a
     * constant further down in this object.
     */
    object Group {
        /**
         * The android.Manifest.permission.READ_CALENDAR/android.Manifest.permission.WRITE_CALENDAR permissions.
         *
         */
        val CALENDAR = arrayOf(
                Permission.READ_CALENDAR,
                Permission.WRITE_CALENDAR
        )
        /**
         * The android.Manifest.permission.CAMERA permission.
         *
         */
        val CAMERA = arrayOf(
                Permission.CAMERA
        )
        /**
         * The android.Manifest.permission.READ_CONTACTS/android.Manifest.permission.WRITE_CONTACTS/android.Manifest.permission.GET_ACCOUNTS permissions.
         *
         */
        val CONTACTS = arrayOf(
                Permission.READ_CONTACTS,
                Permission.WRITE_CONTACTS,
                Permission.GET_ACCOUNTS
        )
        /**
         * The android.Manifest.permission.ACCESS_FINE_LOCATION/android.Manifest.permission.ACCESS_COARSE_LOCATION permissions.
         *
         */
        val LOCATION = arrayOf(
                Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION
        )
        /**
         * The android.Manifest.permission.RECORD_AUDIO permission.
         *
         */
        val MICROPHONE = arrayOf(
                Permission.RECORD_AUDIO
        )
        /**
         * The phone group permissions, starting with android.Manifest.permission.READ_PHONE_STATE.
         *
         */
        val PHONE = arrayOf(
                Permission.READ_PHONE_STATE,
                Permission.CALL_PHONE,
                Permission.READ_CALL_LOG,
                Permission.WRITE_CALL_LOG,
                Permission.ADD_VOICEMAIL,
                Permission.USE_SIP,
                Permission.PROCESS_OUTGOING_CALLS
        )
        /**
         * The android.Manifest.permission.BODY_SENSORS permission.
         *
         */
        val SENSORS = arrayOf(
                Permission.BODY_SENSORS
        )
        /**
         * The SMS group permissions, starting with android.Manifest.permission.SEND_SMS.
         *
         */
        val SMS = arrayOf(
                Permission.SEND_SMS,
                Permission.RECEIVE_SMS,
                Permission.READ_SMS,
                Permission.RECEIVE_WAP_PUSH,
                Permission.RECEIVE_MMS
        )
        /**
         * The android.Manifest.permission.READ_EXTERNAL_STORAGE/android.Manifest.permission.WRITE_EXTERNAL_STORAGE permissions.
         *
         */
        val STORAGE = arrayOf(
                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE
        )
    }
    /**
     * Permissions required for group CALENDAR.
     */
    /**
     * Allows an application to read the user's calendar data.
     * <p>Protection level: dangerous
     */
    val READ_CALENDAR = Manifest.permission.READ_CALENDAR
    /**
     * Allows an application to write the user's calendar data.
     * <p>Protection level: dangerous
     */
    val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
    /**
     * Permissions required for group CAMERA.
     */
    /**
     * Required to be able to access the camera device.
     *
     * <p>Protection level: dangerous
     */
    val CAMERA = Manifest.permission.CAMERA
    /**
     * Permissions required for group CONTACTS.
     */
    /**
     * Allows an application to read the user's contacts data.
     * <p>Protection level: dangerous
     */
    val READ_CONTACTS = Manifest.permission.READ_CONTACTS
    /**
     * Allows an application to write the user's contacts data.
     * <p>Protection level: dangerous
     */
    val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
    /**
     * Allows access to the list of accounts in the Accounts Service.
     *
     * <p>Protection level: dangerous
     */
    val GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS
    /**
     * Permissions required for group LOCATION.
     */
    /**
     * Allows an application to access precise location.
     * <p>Protection level: dangerous
     */
    val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    /**
     * Access to an approximate location derived from network location sources such as cell towers
     * and Wi-Fi.
     */
    val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    /**
     * Permissions required for group MICROPHONE.
     */
    /**
     * Allows an application to record audio.
     * <p>Protection level: dangerous
     */
    val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
    /**
     * Permissions required for group PHONE.
     */
    /**
     * Allows read only access to phone state, including the phone number of the device,
     * current cellular network information, the status of any ongoing calls, and a
     * list of any PhoneAccounts registered on the device.
     * <p>Protection level: dangerous
     *
     */
    val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
    /**
     * Allows an application to initiate a phone call without going through
     * the Dialer user interface for the user to confirm the call.
     * <p>Protection level: dangerous
     */
    val CALL_PHONE = Manifest.permission.CALL_PHONE
    /**
     * Allows an application to read the user's call log.
     * <p>Protection level: dangerous
     */
    val READ_CALL_LOG = Manifest.permission.READ_CALL_LOG
    /**
     * Allows an application to write the user's call log.
     * <p>Protection level: dangerous
     */
    val WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG
    /**
     * Allows an application to add voicemails into the system.
     * <p>Protection level: dangerous
     */
    val ADD_VOICEMAIL = Manifest.permission.ADD_VOICEMAIL
    /**
     * Allows an application to use SIP service.
     * <p>Protection level: dangerous
     */
    val USE_SIP = Manifest.permission.USE_SIP
    /**
     * Allows an application to see the number being dialed during an outgoing
     * call with the option to redirect the call to a different number or
     * abort the call altogether.
     * <p>Protection level: dangerous
     */
    val PROCESS_OUTGOING_CALLS = Manifest.permission.PROCESS_OUTGOING_CALLS
    /**
     * Permissions required for group SENSORS.
     */
    /**
     * Allows an application to access data from sensors that the user uses to
     * measure what is happening inside their body, such as heart rate.
     * <p>Protection level: dangerous
     */
    val BODY_SENSORS = Manifest.permission.BODY_SENSORS
    /**
     * Permissions required for group SMS.
     */
    /**
     * Allows an application to send SMS messages.
     * <p>Protection level: dangerous
     */
    val SEND_SMS = Manifest.permission.SEND_SMS
    /**
     * Allows an application to receive SMS messages.
     * <p>Protection level: dangerous
     */
    val RECEIVE_SMS = Manifest.permission.RECEIVE_SMS
    /**
     * Allows an application to read SMS messages.
     * <p>Protection level: dangerous
     */
    val READ_SMS = Manifest.permission.READ_SMS
    /**
     * Allows an application to receive WAP push messages.
     * <p>Protection level: dangerous
     */
    val RECEIVE_WAP_PUSH = Manifest.permission.RECEIVE_WAP_PUSH
    /**
     * Allows an application to monitor incoming MMS messages.
     * <p>Protection level: dangerous
     */
    val RECEIVE_MMS = Manifest.permission.RECEIVE_MMS
    /**
     * Permissions required for group STORAGE.
     */
    /**
     * Allows an application to read from external storage.
     * <p>Protection level: dangerous
     */
    val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Allows an application to write to external storage.
     * <p>Protection level: dangerous
     */
    val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
}
