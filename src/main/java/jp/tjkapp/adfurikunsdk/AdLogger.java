/*
 * Single process-wide switch for SDK logging: the first getInstance call decides, once, whether
 * debug, info and error output reaches Android's Log, and every logging method checks that flag
 * before writing. Test mode 0 turns logging on and mode 1 turns it off. Any other mode falls back
 * to the "adfurikun_test" boolean in the application's manifest metadata.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AdLogger {
	private boolean enabled = false;

	/**
	 * The flag is decided only here, so a later change in test mode or metadata does not affect
	 * the existing instance.
	 */
	private AdLogger(Context applicationContext) {
		int testMode = DeviceInfo.getTestMode(applicationContext);
		if(testMode == 0) {
			enabled = true;
		} else if(testMode == 1) {
			enabled = false;
		} else {
			enabled = false;
			// A missing package entry or an absent metadata bundle leaves logging off.
			try {
				ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if(bundle != null) {
					enabled = bundle.getBoolean("adfurikun_test", false);
				}
			} catch (PackageManager.NameNotFoundException e ) {
			}
		}
	}

	private static AdLogger instance;

	/**
	 * Creates the singleton lazily under the class lock and hands it the application context.
	 * Later calls ignore their argument and return the same instance.
	 */
	public static synchronized AdLogger getInstance(Context applicationContext) {
		if(instance == null) {
			instance = new AdLogger(applicationContext.getApplicationContext());
		}
		return instance;
	}

    public void trace(String caller, String msg) {
    }

	public void debug(String logtag, String msg) {
		if(enabled) {
			Log.d(logtag, msg);
		}
	}

	public void errorWithDetail(String logtag, String msg, Exception ex) {
		if(enabled) {
			StringBuilder b = new StringBuilder();
			b.append(msg);

			// When the exception has no message, its toString is used instead. The text is
			// appended directly after msg with no separator, so "load failed" and "timeout" give
			// "load failedtimeout".
			String er = ex.getMessage();
			if (er == null) {
				er = ex.toString();
			}
			if (er != null) {
				b.append(er);
			} else {
				b.append("Exception is no message!");
			}

			Log.e(logtag, b.toString());
		}
	}

	public void error(String logtag, Exception ex) {
		if(enabled) {
			String er = ex.getMessage();
			if (er == null) {
				er = ex.toString();
			}
			if (er != null) {
				Log.e(logtag, er);
			} else {
				Log.e(logtag, "Exception is no message!");
			}
		}
	}

	public void errorText(String logtag, String msg) {
		if(enabled) {
			Log.e(logtag, msg);
		}
	}

	public void info(String logtag, String msg) {
		if(enabled) {
			Log.i(logtag, msg);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
}
