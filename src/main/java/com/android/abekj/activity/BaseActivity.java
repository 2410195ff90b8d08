/*
 * Gives every screen the same view of the logged-in user: on each onCreate and onResume the user
 * and chosen-city preferences are reread into fields, so a value another screen committed shows up
 * when the user comes back. Subclasses write through the exposed editors and receive alert answers
 * through Ontrueclik and permission grants through permissionSuccess; both callbacks do nothing
 * unless overridden. islogin and userphone are static, so the screen that loaded them last sets
 * them for all.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.hmkj.util.Pref_Utils;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: loads the logged-in user's state from the user preferences (the same
 * file Pref_Utils reads and writes) into fields, again on every onResume, exposes the editors of
 * the user preferences and of the "crulocad" (chosen city) preferences, shows the app's two-button
 * alert whose confirm button calls back Ontrueclik(code), and wraps runtime permission requests
 * with the permissionSuccess(requestCode) callback.
 */
public class BaseActivity extends FragmentActivity {

	/** Logged in: 1; logged out: -1 (the default). */
	public static int islogin = -1;
	/**
	 * Static like islogin: overwritten by whichever screen loaded the preferences last.
	 */
	public static String userphone;

	private SharedPreferences sharedPreferences;
	/**
	 * A fresh editor is made on every load; its changes take effect only after commit or apply.
	 */
	public SharedPreferences.Editor editor;
	/** Editor of the "crulocad" preferences: the city and district the user chose. */
	public SharedPreferences.Editor EDcrulocad;

	public String userid;
	public String username;
	public String userpsw;
	public String ischeck;
	public String mc_id;
	public String mc_name;
	public String useradrss;
	public String token;
	public String openid;
	public String wifipsw;
	public String chosedata;
	public int alarmnum;
	/** The stored phone number for display, grouped 3-4-4 with spaces. */
	public String userphonek;
	/** City and district chosen in ChooseCityActivity ("crulocad" preferences). */
	public String city;
	public String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPrefs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPrefs();
	}

	/** Reads the user state from the preferences into the fields. */
	private void loadPrefs() {
		sharedPreferences = getSharedPreferences(Pref_Utils.PREF_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		SharedPreferences crulocad = getSharedPreferences("crulocad", Context.MODE_PRIVATE);
		EDcrulocad = crulocad.edit();

		// Missing keys read as -1, an empty string or 0 through the defaults given here.
		islogin = sharedPreferences.getInt("islogin", -1);
		userphone = sharedPreferences.getString("userphone", "");
		userid = sharedPreferences.getString("userid", "");
		username = sharedPreferences.getString("username", "");
		userpsw = sharedPreferences.getString("userpsw", "");
		ischeck = sharedPreferences.getString("ischeck", "");
		mc_id = sharedPreferences.getString("mc_id", "");
		mc_name = sharedPreferences.getString("mc_name", "");
		useradrss = sharedPreferences.getString("useradrss", "");
		token = sharedPreferences.getString("token", "");
		openid = sharedPreferences.getString("openid", "");
		wifipsw = sharedPreferences.getString("wifipsw", "");
		chosedata = sharedPreferences.getString("chosedata", "");
		alarmnum = sharedPreferences.getInt("alarmnum", 0);
		// Derived after userphone is read, e.g. "12345678901" gives "123 4567 8901".
		userphonek = spacedPhone(userphone);

		city = crulocad.getString("city", "");
		district = crulocad.getString("district", "");
	}

	private static String spacedPhone(String phone) {
		// Any length other than 11, including an empty string, is returned unchanged, and null
		// stays null.
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
	}

	/**
	 * The app's alert: a title, a message and two buttons. The cancel button only closes it and is
	 * hidden when showCancel is false; the confirm button closes it and calls Ontrueclik(code).
	 */
	public void ShowAlter(String title, String content, String cancel, String sure, boolean showCancel,
			final int code) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		View viewmis = LayoutInflater.from(this).inflate(R.layout.alterdilago_item, null);
		TextView titmis = (TextView) viewmis.findViewById(com.od.R.id.title);
		TextView contmis = (TextView) viewmis.findViewById(com.od.R.id.content);
		Button but_yes = (Button) viewmis.findViewById(R.id.yestrue);
		Button but_no = (Button) viewmis.findViewById(R.id.cancel);
		titmis.setText(title);
		contmis.setText(content);
		but_no.setText(cancel);
		but_yes.setText(sure);
		but_no.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		dialog.setContentView(viewmis);
		// Back presses and outside taps do not close it, so the dialog ends only through one of
		// its buttons.
		dialog.setCancelable(false);
		but_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		but_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so a callback that opens another alert or
				// finishes the screen finds this one already gone.
				dialog.dismiss();
				Ontrueclik(code);
			}
		});
		// No dialog is shown on a screen that is already finishing, whose window is going away.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/** Confirm button of ShowAlter; the screens override it and tell the alerts apart by code. */
	public void Ontrueclik(int code) {
	}

	/**
	 * Asks for the permissions not granted yet; when all are granted (now or after the user's
	 * answer) permissionSuccess(requestCode) is called.
	 */
	public void requestPermission(String[] permissions, int requestCode) {
		// Only the permissions not yet granted are asked for.
		List<String> needed = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				needed.add(p);
			}
		}
		if (needed.isEmpty()) {
			// Everything already granted: the callback runs at once, before requestPermission
			// returns.
			permissionSuccess(requestCode);
		} else {
			ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the request is interrupted, counts as refused and shows the
		// toast.
		boolean all = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				all = false;
			}
		}
		if (all) {
			permissionSuccess(requestCode);
		} else {
			Toast.makeText(this, "权限被拒绝，部分功能无法使用，请在设置中开启", Toast.LENGTH_SHORT).show();
		}
	}

	/** Called when every permission of requestPermission(..., requestCode) is granted. */
	public void permissionSuccess(int requestCode) {
	}

	/** The app's versionCode. */
	public int getVersionnum(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// getLongVersionCode exists from API 28; the cast keeps its low 32 bits, which are
			// versionCode.
			if (Build.VERSION.SDK_INT >= 28) {
				return (int) info.getLongVersionCode();
			}
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 when the package cannot be found.
			return 0;
		}
	}

	/** Hides the soft keyboard opened for the given view. */
	public void CloseJp(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null view or a missing service is ignored.
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
