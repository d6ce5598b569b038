/*
 * Plain holder for a transition's type, name, duration and delay, all as public mutable fields.
 */
package app.player2;

import com.zalsaza.api.common.TransitionType;

public class TransitionParams {
    public TransitionType transitionType;
    public String transitionName;
    public float duration;
    public float delay;
}
