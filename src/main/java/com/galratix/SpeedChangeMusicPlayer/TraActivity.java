/*
 * Short-lived activity that runs one settings task chosen by the "action" extra: the colour theme
 * list, the licence dialog, app sharing or version info. Each task ends the activity when its
 * dialog closes, or right after the share chooser starts. The colour choice is stored as the int
 * "iThemeId" in the default shared preferences.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.media.ActionDialog;
import license.DismissCallback;
import license.LicenseDialogFragment;

public class TraActivity extends FragmentActivity implements DismissCallback {

	private int dialogWidth = 320;
	private Activity activity;

	private void showColorDialog(){
		// Must run before the list is built so themeId preselects the stored choice; list
		// positions 0 to 7 are the stored ids.
		loadThemeId();
		String[] strItems = new String[8];
		strItems[0] = getString(R.string.alertDialog_setting_color_blue1);
		strItems[1] = getString(R.string.alertDialog_setting_color_pink1);
		strItems[2] = getString(R.string.alertDialog_setting_color_yellow1);
		strItems[3] = getString(R.string.alertDialog_setting_color_black1);
		strItems[4] = getString(R.string.alertDialog_setting_color_blue2);
		strItems[5] = getString(R.string.alertDialog_setting_color_pink2);
		strItems[6] = getString(R.string.alertDialog_setting_color_yellow2);
		strItems[7] = getString(R.string.alertDialog_setting_color_black2);
		View customTitleView = getLayoutInflater().inflate(R.layout.alertdialog_custom_title, null);
		TextView title = customTitleView.findViewById(R.id.title);
		title.setText(getString(R.string.alertDialog_setting_title_color));
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
				R.layout.alertdialog_custom_listitem_single, strItems);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).
				setCustomTitle(customTitleView).
				setSingleChoiceItems(adapter,themeId, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						saveThemeId(which);
						dialog.dismiss();
					}
				}).
				setNegativeButton(getString(R.string.alertDialog_common_cancel), null).show();
		// Attached after show(); it fires whether the dialog closes through a choice, Cancel or a
		// back press, so every path finishes the activity.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void showInfoDialog(){
		// Finishes once the ActionDialog's onClosed runs; the text holds the version name and the
		// thanks string.
		new ActionDialog(activity) {
			@Override
			public void onClosed() {
				super.onClosed();
				finish();
			}
		}.show("4m", "left", "(" + getString(R.string.setting_info_version) + ":" +
				getAppVersion(this) + ")\n\n" + getString(R.string.setting_thanks),
				R.id.rlRoot, R.id.rlRoot, 20, true, 100);
	}
	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	private void shareApp(){

		// The subject is "[Android]" plus the app name, and the body repeats the subject followed
		// by the store page URL.
		String subject = "[Android]" + getString(R.string.app_name);
		String text = subject + " https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer";
		ShareCompat.IntentBuilder
				.from(this)
				.setChooserTitle(getString(R.string.setting_share) + ":" + getString(R.string.app_name))
				.setSubject(subject)
				.setText(text)
				.setType("text/plain")
				.startChooser();
		// The chooser runs as its own activity, so finishing here does not close it.
		finish();
	}
	private void showUsefulDialog(){
		LicenseDialogFragment licenseDialogFragment = new LicenseDialogFragment();
		// Dismissal comes back through onDismissed from DismissCallback, which finishes this
		// activity.
		licenseDialogFragment.show(getSupportFragmentManager(), DialogFragment.class.getSimpleName());
	}

	@Override
	public void onDismissed() {
		finish();
	}

	private int themeId;
	public void loadThemeId(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		themeId = pref.getInt("iThemeId", 0);
	}
	public void saveThemeId(int iThemeId){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("iThemeId", iThemeId);
		// commit writes synchronously, so the new id is stored before the dialog is dismissed and
		// the activity finishes.
		editor.commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tra);
		activity = this;
		Intent myIntent = getIntent();
		// The launcher must set "action"; a value that matches no branch shows nothing and leaves
		// the activity open on its layout.
		String action = myIntent.getStringExtra("action");

		if (action.equals("actionUseful")) {

			showUsefulDialog();
		}else if (action.equals("actionShare")) {

			shareApp();
		}else if (action.equals("actionInfo")) {

			showInfoDialog();
		}else if (action.equals("actionInfo")) {

			showInfoDialog();
		}else if (action.equals("actionColor")) {
			showColorDialog();
		}
	}

}
