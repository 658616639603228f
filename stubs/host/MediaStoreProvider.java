// Stand-in for the device's media store (authority "media"), which the host does not have: lists the
// audio files of one folder and its subfolders with the columns _id, _data, title and duration (read
// from the WAV header).
// A run registers it for authority "media" and points folder at the files; it is not part of the app.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class MediaStoreProvider extends ContentProvider {

	private static final String[] COLUMNS = { "_id", "_data", "title", "duration" };

	public static File folder;

	// The audio files in the folder and its subfolders, sorted by path; none when no folder is set.
	public static File[] audioFiles() {
		if (folder == null) return new File[0];
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			return walk.map(Path::toFile).filter(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(wav|mp3|m4a|ogg|flac|aac)"))
					.sorted().toArray(File[]::new);
		} catch (IOException e) {
			return new File[0];
		}
	}

	// Milliseconds of sound in a WAV file (data size / byte rate); 0 for other or broken files.
	public static int wavDurationMs(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] head = new byte[12];
			in.readFully(head);
			if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) return 0;
			long byteRate = 0;
			byte[] chunk = new byte[8];
			while (in.getFilePointer() + 8 <= in.length()) {
				in.readFully(chunk);
				String id = new String(chunk, 0, 4, "US-ASCII");
				long size = le(chunk, 4);
				if (id.equals("fmt ")) {
					byte[] fmt = new byte[16];
					in.readFully(fmt);
					byteRate = le(fmt, 8);
					in.seek(in.getFilePointer() + size - 16 + (size & 1));
				} else if (id.equals("data")) {
					return byteRate == 0 ? 0 : (int) (Math.min(size, in.length() - in.getFilePointer()) * 1000 / byteRate);
				} else {
					in.seek(in.getFilePointer() + size + (size & 1));
				}
			}
		} catch (IOException e) {
			// not a readable WAV file
		}
		return 0;
	}

	private static long le(byte[] b, int off) {
		return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		if (!uri.getPath().contains("/audio/")) return cursor;
		File[] files = audioFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				switch (columns[c]) {
					// Ids are 1-based positions in the sorted list, so they shift when files are
					// added, unlike the media store's fixed row ids.
					case "_id": row[c] = i + 1; break;
					case "_data": row[c] = files[i].getAbsolutePath(); break;
					case "title": row[c] = name.substring(0, name.lastIndexOf('.')); break;
					case "duration": row[c] = wavDurationMs(files[i]); break;
					default: row[c] = null;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
