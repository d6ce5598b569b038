/*
 * Callback told when an index is removed or selected.
 */
package app.icon;

public interface IndexListener {
    void onIndexRemoved(int index);

    void onIndexSelected(int index);
}
