/*
 * Reads audio or video entries from the shared MediaStore external collection and turns them into
 * MediaItem records, path lists or path-to-duration maps. Every query method runs the same loop:
 * query with AUDIO_PROJECTION or VIDEO_PROJECTION, skip rows whose duration is under 100 ms, apply
 * its own filter, and close the cursor once moveToNext returns false. The filters differ:
 * queryMedia drops excluded folders, queryMediaByPaths keeps exact path matches, and listMemoMedia
 * keeps media matched by base name and duration to memo text files in the app storage folder. No
 * state is shared between calls; each opens and closes its own cursor, and a null cursor yields an
 * empty result.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import paths.PathUtil;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MediaItem
{
  /**
   * Video rows carry _id so an item can point back to its MediaStore row; the audio projection
   * omits it, which is why audio items get id -1.
   */
  public static final String[] VIDEO_PROJECTION = { "_id", "_data", "title", "duration" };
  public static final String[] AUDIO_PROJECTION = { "_data", "title", "duration" };
  /**
   * -1 for audio rows and for items built from a path, the MediaStore _id for video rows, and 0
   * when the path constructor returns early.
   */
  public long id;
  public String path;
  public String title;
  public long duration;

  /**
   * Reads the row the cursor is positioned on, so the caller must already have moved it there. The
   * audio branch never reads _id, because AUDIO_PROJECTION lacks that column and getColumnIndex
   * would return -1.
   */
  private MediaItem(Cursor paramCursor, boolean isAudio)
  {
    if (isAudio)
    {
      this.id = -1L;
      this.path = paramCursor.getString(paramCursor.getColumnIndex("_data"));
      this.title = paramCursor.getString(paramCursor.getColumnIndex("title"));
      this.duration = paramCursor.getLong(paramCursor.getColumnIndex("duration"));
      return;
    }
    this.id = paramCursor.getLong(paramCursor.getColumnIndex("_id"));
    this.path = paramCursor.getString(paramCursor.getColumnIndex("_data"));
    this.title = paramCursor.getString(paramCursor.getColumnIndex("title"));
    this.duration = paramCursor.getLong(paramCursor.getColumnIndex("duration"));
  }

  /**
   * The title is the file name without its last extension: "/a/b/song.mp3" gives "song". The dot
   * is searched in the whole path, so "/a.b/c" gives "a". A path with no dot returns at once and
   * leaves every field at its default (path and title null, duration 0).
   */
  private MediaItem(String path, long duration)
  {
    int dot = path.lastIndexOf('.');
    if (dot < 0)
      return;
    String pathWithoutExt = path.substring(0, dot);
    // With no '/', lastIndexOf gives -1 and the +1 starts at index 0, so the whole stem becomes
    // the title.
    String baseName = pathWithoutExt.substring(1 + pathWithoutExt.lastIndexOf('/'));
    this.id = -1L;
    this.path = path;
    this.title = baseName;
    this.duration = duration;
  }


  /**
   * Lists audio (true) or video items. Rows under 100 ms are skipped, as are those whose folder
   * (PathUtil.normalizePath) appears in paramArrayList. The list must not be null. A null cursor gives an empty result.
   */
  public static List queryMedia(Context paramContext, boolean isAudio, ArrayList paramArrayList) {
    ArrayList localArrayList = new ArrayList();
    ContentResolver localContentResolver = paramContext.getContentResolver();
    // A row is excluded only if the set holds a string equal to what PathUtil.normalizePath
    // returns for that row's path.
    HashSet localHashSet = new HashSet(paramArrayList);
    if (isAudio)
    {
      Cursor audioCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null, null);
      if (audioCursor != null) {
        while (true) {
          if (!audioCursor.moveToNext()) {
            audioCursor.close();
            break;
          }
          if ((audioCursor.getLong(audioCursor.getColumnIndex("duration"))) < 100L) continue;
          if (( localHashSet.contains(PathUtil.normalizePath(audioCursor.getString(audioCursor.getColumnIndex("_data")))))) continue;
          localArrayList.add(new MediaItem(audioCursor, isAudio));
        }
      }
      return localArrayList;
    }
    // The video branch applies the same two filters, but its items keep the MediaStore _id.
    Cursor videoCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);

    if (videoCursor != null)
      while (true)
      {
        if (!videoCursor.moveToNext())
        {
          videoCursor.close();
          break;
        }
        long duration = videoCursor.getLong(videoCursor.getColumnIndex("duration"));
        if (duration < 100L) {
          continue;
        }

        if (localHashSet.contains(PathUtil.normalizePath(videoCursor.getString(videoCursor.getColumnIndex("_data")))))
          continue;
        localArrayList.add(new MediaItem(videoCursor, isAudio));
      }
    return localArrayList;
  }

  /**
   * Keeps only rows whose _data equals one of the given strings exactly, with no normalization.
   * Duplicate strings collapse in the set. A null array gives an empty set and so an empty list,
   * though the whole collection is still scanned.
   */
  public static List queryMediaByPaths(Context paramContext, boolean isAudio, String[] paramArrayOfString)
  {
    ArrayList localArrayList = new ArrayList();
    ContentResolver localContentResolver = paramContext.getContentResolver();
    HashSet localHashSet = new HashSet();
    if (paramArrayOfString != null)
    {
      for (int i = 0; i < paramArrayOfString.length; i++)
        localHashSet.add(paramArrayOfString[i].toString());
    }
    Cursor localCursor;
    if (isAudio)
    {
        localCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null, null);
        System.nanoTime();
        if (localCursor != null)
            while (true)
            {
                if (!localCursor.moveToNext())
                {
                    localCursor.close();
                    break;
                }
                if (localCursor.getLong(localCursor.getColumnIndex("duration")) < 100L)
                    continue;
                if (!localHashSet.contains(localCursor.getString(localCursor.getColumnIndex("_data"))))
                    continue;
                localArrayList.add(new MediaItem(localCursor, isAudio));
            }
    }else{
        localCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);
        if (localCursor != null) {
            while (true) {
                if (!localCursor.moveToNext())
                {
                    localCursor.close();
                    break;
                }
                if (localCursor.getLong(localCursor.getColumnIndex("duration")) < 100L)
                    continue;
                if (!localHashSet.contains(localCursor.getString(localCursor.getColumnIndex("_data"))))
                    continue;
                localArrayList.add(new MediaItem(localCursor, isAudio));
            }
        }
    }
    return localArrayList;
  }

  /**
   * Exposes the path-based constructor, which derives the title and handles the no-dot case.
   */
  public static MediaItem create(String paramString, long paramLong)
  {
    return new MediaItem(paramString, paramLong);
  }

    /**
     * Returns every _data path of the chosen kind with a duration of at least 100 ms. The order is
     * the cursor's order, since no sort order is passed to query. No exclusion list is applied.
     */
    public static ArrayList listMediaPaths(Context paramContext, boolean isAudio) {
    ContentResolver localContentResolver = paramContext.getContentResolver();
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor;
    if (isAudio) {
        localCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null, null);

        if (localCursor != null) {
        while (true) {

            if (!localCursor.moveToNext())
                {
                    localCursor.close();
                    break;
                }
            if (localCursor.getLong(localCursor.getColumnIndex("duration")) < 100L)
            {
                continue;
            }
            localArrayList.add(localCursor.getString(localCursor.getColumnIndex("_data")));
        }

    }
    } else {
      localCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);

      if (localCursor != null) {
            while (true) {
                if (!localCursor.moveToNext())
                {
                    localCursor.close();
                    break;
                }
                if (localCursor.getLong(localCursor.getColumnIndex("duration")) < 100L)
                    continue;
                localArrayList.add(localCursor.getString(localCursor.getColumnIndex("_data")));
            }
      }
    }
    return localArrayList;
  }

    /**
     * Runs in two passes. The memo folder is first scanned into a map from base name to
     * "base_duration", then the store is scanned, and a path is kept when its PathUtil.getBaseName
     * is a key and "base_duration", built from the row's own duration, is among the values.
     * Example: "talk_61234_memoWithPlayer1.txt" maps "talk" to "talk_61234", so media named talk
     * with duration 61234 ms is returned.
     */
    public static ArrayList listMemoMedia(Context paramContext, boolean isAudio) {
    HashMap localHashMap = new HashMap();
    String str;
    if (isAudio) {
      str = AppUtils.getAppStoragePath()+ "memoAudio";
    } else {
        str = AppUtils.getAppStoragePath() + "memoVideo";
    }
    // listFiles returns null when the folder is missing or not a directory; that case becomes an
    // empty list below.
    File[] files = new File(str).listFiles();

      List list;
      if (files == null) {
          list = new ArrayList();
      }else{
          list = new ArrayList(Arrays.asList(files));
      }
      // Memo files are named <base>_<duration>_<memo suffix>; maps <base> to <base>_<duration>.
      for (int i = 0; i < list.size(); i++) {
          String name = ((File) list.get(i)).getName();
          // The suffix starts at the last underscore and includes it: "x_100_memoWithPlayer0.txt"
          // gives "_memoWithPlayer0.txt".
          int j = name.lastIndexOf('_');
          String temp = "";
          if (j != -1)
              temp = name.substring(j);
          if (j != -1 && (temp.equals("_memoWithPlayer0.txt") || temp.equals("_memoWithPlayer1.txt") || temp.equals("_memoWithPlayer2.txt") || temp.equals("_memoWordWithPlayer0.txt") || temp.equals("_memoWordWithPlayer1.txt") || temp.equals("_memoWordWithPlayer2.txt"))) {
              String memoName = name.substring(0, j);
              int k = memoName.lastIndexOf('_');
              // k splits off the duration, so "x_100" puts key "x". A name without a second
              // underscore adds nothing, and a later file with the same key replaces the earlier
              // value.
              if (k != -1)
                  localHashMap.put(memoName.substring(0, k), memoName);
          } else {
              // i is stepped back so the element shifted into slot i is not skipped. If removal
              // empties the list, an empty list is returned without querying the store.
              list.remove(i);
              if (list.size() == 0)
                  return new ArrayList();
              i--;
          }
      }
      ContentResolver localContentResolver = paramContext.getContentResolver();
      ArrayList resultList = new ArrayList();
      Cursor localCursor;
      if (isAudio) {
          localCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null, null);
          if (localCursor != null) {
              while (true) {
                  if (!localCursor.moveToNext()) {
                      localCursor.close();
                      break;
                  }
                  long l = localCursor.getLong(localCursor.getColumnIndex("duration"));
                  if (l < 100L)
                      continue;
                  str = localCursor.getString(localCursor.getColumnIndex("_data"));

                  String baseName = PathUtil.getBaseName(str);
                  if (!(localHashMap.containsKey(baseName)))
                      continue;
                  // containsValue scans every map value, so the check is linear per row and
                  // matches whichever memo carries this base and duration.
                  if (!(localHashMap.containsValue(baseName + "_" + String.valueOf(l))))
                      continue;
                  resultList.add(str);
              }
          }
      }
      else {
          localCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);
          if (localCursor != null) {
              while (true) {
                  if (!localCursor.moveToNext()) {
                      localCursor.close();
                      break;
                  }
                  long l = localCursor.getLong(localCursor.getColumnIndex("duration"));
                  if (l < 100L)
                      continue;
                  str = localCursor.getString(localCursor.getColumnIndex("_data"));

                  String baseName = PathUtil.getBaseName(str);
                  if (!(localHashMap.containsKey(baseName)))
                      continue;
                  if (!(localHashMap.containsValue(baseName + "_" + String.valueOf(l))))
                      continue;
                  resultList.add(str);
              }
          }
      }
      return resultList;
  }

   /**
    * Maps each _data path to its duration in ms as a Long, for rows of at least 100 ms. A repeated
    * path keeps the later row's duration.
    */
   public static HashMap mapMediaDurations(Context paramContext, boolean isAudio) {
      HashMap localHashMap = new HashMap();
      ContentResolver localContentResolver = paramContext.getContentResolver();
      Cursor localCursor;
      if (isAudio) {
          localCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, null, null, null);
          if (localCursor != null) {
                while (true) {
                    if (!localCursor.moveToNext())
                    {
                        localCursor.close();
                        break;
                    }
                    long l = localCursor.getLong(localCursor.getColumnIndex("duration"));
                    if (l < 100L)
                        continue;
                    localHashMap.put(localCursor.getString(localCursor.getColumnIndex("_data")), Long.valueOf(l));
                }
          }
       } else {
          localCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, null);
          if (localCursor != null)
                while (true) {
                    if (!localCursor.moveToNext())
                    {
                        localCursor.close();
                        break;
                    }
                    long l = localCursor.getLong(localCursor.getColumnIndex("duration"));
                    if (l < 100L)
                        continue;
                    localHashMap.put(localCursor.getString(localCursor.getColumnIndex("_data")), Long.valueOf(l));
                }
       }
      return localHashMap;
 }
}
