/*
 * Dialog fragments extend this class to get a show method that copes with repeated calls and with
 * calls made after the state was saved.
 */
package com.android.hmkj.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's dialog fragments. TAG, the subclass's simple name, is the tag callers show it
 * under; show() replaces a copy already showing under the same tag instead of stacking a second one.
 */
public class BaseDialogFragment extends DialogFragment {

	public final String TAG = getClass().getSimpleName();

	@Override
	public void show(FragmentManager manager, String tag) {
		DialogFragment old = (DialogFragment) manager.findFragmentByTag(tag);
		// Another instance already showing under the same tag is dismissed first, so only this one
		// stays.
		if (old != null && old != this && old.isAdded()) {
			old.dismissAllowingStateLoss();
		}
		// Showing an instance that is already added is ignored, so it is never added twice.
		if (isAdded()) {
			return;
		}
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			// After onSaveInstanceState the normal commit is refused; show it anyway.
			FragmentTransaction ft = manager.beginTransaction();
			// commitAllowingStateLoss accepts the add after the state was saved, but the dialog is
			// lost if the activity is then recreated.
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		}
	}
}
