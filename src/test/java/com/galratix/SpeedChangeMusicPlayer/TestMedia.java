package com.galratix.SpeedChangeMusicPlayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/** Test host: mounted storage, 1 s WAV files under it and a media store provider listing them. */
public class TestMedia extends ContentProvider {
	static final List<String> paths = new ArrayList<>();

	/** Writes each relative path under the storage root as a WAV file and registers the provider. */
	public static String setUp(String... rel) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtils.appContext = RuntimeEnvironment.getApplication();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		paths.clear();
		for (String r : rel) {
			File f = new File(root + r);
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[44]);
				out.write(new byte[8000]);
			}
			paths.add(f.getAbsolutePath());
		}
		Robolectric.setupContentProvider(TestMedia.class, "media");
		return root;
	}

	@Override public boolean onCreate() { return true; }

	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < paths.size(); i++) {
			String p = paths.get(i);
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++)
				row[j] = projection[j].equals("_id") ? (Object) (i + 1) : projection[j].equals("_data") ? p
						: projection[j].equals("title") ? new File(p).getName() : (Object) 1000L;
			c.addRow(row);
		}
		return c;
	}

	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
