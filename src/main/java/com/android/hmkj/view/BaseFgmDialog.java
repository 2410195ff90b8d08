/*
 * Adds a guarded show for dialog fragments. A visible dialog already under the same tag is
 * dismissed, this instance is removed from the manager, and only then is it shown, so showing
 * again does not stack copies.
 */
package com.android.hmkj.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseFgmDialog extends DialogFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).isVisible()) {
            ((DialogFragment) manager.findFragmentByTag(tag)).dismissAllowingStateLoss();
        }
        // Any exception from the transactions, such as committing after state was saved, is
        // printed and swallowed, so show can return without a dialog appearing.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
