/*
 * Shows one fragment at a time in a single container. Construction adds every fragment to the
 * container hidden, then selects index 0, and selectFragment shows the chosen index and hides all
 * the others.
 */
package app.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

//fragment切换
public class FragmentSwitcher {
    public int containerId;
    public FragmentManager fragmentManager;
    public ArrayList<Fragment> fragments;

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        initFragments();
    }

    public final void initFragments() {
        for (Fragment fragment : fragments) {
            // Each fragment gets its own transaction that adds and hides it in one commit, so none
            // is shown before selectFragment(0) runs.
            fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
        }
        // With an empty list nothing is shown, because the loop in selectFragment never runs.
        selectFragment(0);
    }

    public void selectFragment(int position) {
        for (int index = 0; index < fragments.size(); index++) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(index);
            // A position outside 0 to size-1 matches no index, so every fragment ends up hidden.
            if (index == position) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }
}
