/*
 * Reads the SIM's ISO country code from the system TelephonyManager and turns each failure into an
 * empty string.
 */
package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyUtil {

    public interface Callback {
    }

    /**
     * Returns "" when the telephony service is absent or any exception is thrown; otherwise
     * returns getSimCountryIso's value unchanged.
     */
    public static String getSimCountryCode(Context context) {
        String simCountryIso;
        try {
            // "phone" is the Context.TELEPHONY_SERVICE key.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager == null) {
                return "";
            }
            simCountryIso = telephonyManager.getSimCountryIso();
            return simCountryIso;
        } catch (Exception e) {
            Log.e(TelephonyUtil.class.toString(), "getSimCountryIso e = " + e);
            return "";
        }
    }

    public static class Holder {
    }
}
