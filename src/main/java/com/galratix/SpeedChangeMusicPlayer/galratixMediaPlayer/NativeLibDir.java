/*
 * Looks up this app package's native library directory through PackageManager and keeps it in a
 * static field. If the package is not found, the exception is printed and the field keeps its
 * previous value, which is null before any successful init.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class NativeLibDir {
	public static String nativeLibraryDir;

  public static void init(Context ctx){

		  PackageManager pm = ctx.getApplicationContext().getPackageManager();
		  try {
			  ApplicationInfo ai = pm.getApplicationInfo("com.galratix.SpeedChangeMusicPlayer",PackageManager.GET_SHARED_LIBRARY_FILES);
			  nativeLibraryDir = ai.nativeLibraryDir;
			  Log.i("hogehoge","native library dir "+nativeLibraryDir);
		  } catch (PackageManager.NameNotFoundException e) {
			  e.printStackTrace();
		  }

		}
}
