/*
 * Static helpers that query and set options through f_2.d(); isEnabled calls e() on it before
 * reading the static flag j_2.z.
 */
package app.player2;

import com.zalsaza.api.config.j_2;
import com.zalsaza.common.f_2;

public class HardwareSupport {

    public static boolean isEnabled(){
        f_2.d().e();
        return j_2.z;
    }

    public static boolean isAvailable(){
        return f_2.d().s();
    }

    public static void setOptionEnabled(boolean yes){
        f_2.d().x(yes);
    }

    public static void setEnabled(boolean yes){
    }
}
