package ru.ixrobex.alexangan.zvonilka.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Replaces the fragment in one container. Each fragment is tagged with its class name, which is
 * how callers find it again.
 */
public class FragmentsOpenHelper {
    private FragmentManager mFragmentManager;
    private int mContainerId;

    public FragmentsOpenHelper(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        replaceFragment(fragment, addToBackStack, allowStateLoss, false, 0, 0);
    }

    /**
     * @param addToBackStack put the transaction on the back stack
     * @param allowStateLoss commit even after the activity's state is saved
     * @param asRoot         clear the back stack first, so the fragment becomes the root screen
     * @param enterAnim      animation when the fragment appears, 0 for none
     * @param exitAnim       animation when it is popped off the back stack, 0 for none
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean allowStateLoss,
                                boolean asRoot, int enterAnim, int exitAnim) {
        String tag = fragment.getClass().getName();
        if (asRoot) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, 0, 0, exitAnim);
        transaction.replace(mContainerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * The tag of the fragment now in the container, or "" if there is none.
     */
    public String getCurrentFragmentTag() {
        Fragment fragment = mFragmentManager.findFragmentById(mContainerId);
        return fragment != null && fragment.getTag() != null ? fragment.getTag() : "";
    }
}
