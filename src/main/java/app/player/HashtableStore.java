/*
 * PlayerBase subclass declaring only a no-argument constructor and no fields.
 */
package app.player;

import java.util.Hashtable;

public class HashtableStore extends PlayerBase {

    public HashtableStore() {
        new Hashtable<>();
    }
}
