/*
 * Four Robolectric shadows that a test names in @Config. The three empty classes take the place of
 * Robolectric's shadows for TabHost, TabHost.TabSpec and TabActivity, so calls reach the framework
 * code. NoSandboxActivities answers the sandbox check from the intent's action alone.
 */
package com.android.ibeierbuy;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** Host settings for the runs that show MainActivity's tabs (Launch, StartJobsTest, AccountJobsTest name them in
 *  @Config(shadows = ...)): Robolectric's own TabHost and TabActivity shadows keep the tabs in a detached TabHost
 *  and never start a tab's activity, so the Home tab stayed empty. These take their place without any behaviour of
 *  their own, so the framework's TabHost, TabActivity and LocalActivityManager run as on a phone and MainActivity's
 *  tabs host their activities' windows. */
public class TabHosting {

	/**
	 * Extends ShadowViewGroup, so TabHost keeps the shadow behaviour that every ViewGroup has;
	 * only TabHost's own extras are left out.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Extends ShadowActivityGroup, the shadow of TabActivity's parent class ActivityGroup, so the
	 * group part stays shadowed as for any ActivityGroup.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** The SDK-sandbox check of ActivityThread.performLaunchActivity asks the package manager for the sandbox
	 *  package, which Robolectric does not serve; an app's own activities are never sandbox activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Only an intent with the sandbox start action counts. The app's own intents never
			// carry it, so they launch as normal, and a null intent gives false without going to
			// the package manager.
			return intent != null && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
		}
	}
}
