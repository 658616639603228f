/*
 * Lists audio or video files from MediaStore's external content with a duration of at least 100
 * ms, returning their paths. It also refills the static maps that FileListAdapter reads to get a
 * file's thumbnail id and duration.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MediaQuery
{
    /**
     * Columns read in the loop; getColumnIndex looks each one up by these names.
     */
    public static final String[] VIDEO_PROJECTION = {"_id", "_data", "title", "duration"};
    public static final String[] AUDIO_PROJECTION = {"_data", "title", "duration"};
    /**
     * Static and replaced on every query, so readers always see the maps from the latest call, for
     * audio or video.
     */
    public static HashMap idMap = null;
    public static HashMap durationMap = null;

    /**
     * isAudio selects audio when true and video otherwise. Both maps are replaced on every call and
     * keyed by the _data path. idMap is filled only for video, since the audio projection has no
     * _id.
     */
    public static ArrayList queryMediaFiles(Context context, boolean isAudio)
    {
        String[] projection;
        Uri uri;
        idMap = new HashMap();
        durationMap = new HashMap();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList arrayList = new ArrayList();
        if (isAudio) {
            projection = AUDIO_PROJECTION;
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            projection = VIDEO_PROJECTION;
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // A null cursor leaves an empty list and empty maps.
        Cursor query = contentResolver.query(uri, projection, null, null, null);
        if (query != null) {
            while (query.moveToNext()) {
                if (isAudio) {
                    // Durations in milliseconds: 99 is skipped and 100 is kept; the video branch
                    // below uses the same limit.
                    if (query.getLong(query.getColumnIndex("duration")) < 100) {
                        continue;
                    }
                    // The same path is the list entry and both map keys, which FileListAdapter
                    // rebuilds as parentPath + name.
                    arrayList.add(query.getString(query.getColumnIndex("_data")));
                    String path = query.getString(query.getColumnIndex("_data"));
                    String duration = query.getString(query.getColumnIndex("duration"));
                    durationMap.put(path, duration);
                } else if (query.getLong(query.getColumnIndex("duration")) >= 100) {
                    arrayList.add(query.getString(query.getColumnIndex("_data")));
                    String path = query.getString(query.getColumnIndex("_data"));
                    String id = query.getString(query.getColumnIndex("_id"));
                    idMap.put(path, id);
                    String duration = query.getString(query.getColumnIndex("duration"));
                    durationMap.put(path, duration);
                }
            }
            query.close();
        }
        return arrayList;
    }
}
