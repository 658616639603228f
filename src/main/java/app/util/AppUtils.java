/*
 * Static helpers for network and display checks, date stamps, string-to-number parsing with
 * fallbacks, character trimming, an email launcher, and reading and writing text files under an
 * app storage root. readLines, writeTextFile and exportFileList resolve relative paths through
 * getAppStoragePath. That method probes the appName folder at the external storage root first,
 * then the app-specific external files directory, and caches the choice in storagePathMode.
 * appContext must be assigned before getInternalFilesPath or getExternalFilesAppPath run.
 * exportFileList writes its listing through writeTextFile into tmp/forLv.txt.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AppUtils {

  /**
   * Read by getInternalFilesPath and getExternalFilesAppPath; if it is still null, those calls
   * throw NullPointerException.
   */
  public static Context appContext;
  /**
   * Used as the folder name in the external storage root and Documents paths.
   */
  public static String appName = "SpeedChangeMusicPlayer";

  //制御フラグ 0:未チェック、1:外部ストレージ/appName/、2:Documents/appName/、3:アプリ専用外部ディレクトリ
  public static int storagePathMode = 0;

  // ネットワーク接続確認
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, so that case counts as
    // disconnected.
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null) {
      return info.isConnected();
    }
    return false;
  }

  public static float dpToPx(float dp, Context context){
    // Example: with a display density of 2.0, 16 dp gives 32 px.
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static String getDateString() {
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    // Calendar.MONTH counts from 0, hence the +1; the fields are zero-padded as year-month-day in
    // the default time zone, and Locale.US keeps the digits ASCII.
    return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE));
  }

  public static String getDateTimeString() {
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    // Same date, then a double hyphen and the 24-hour hour and minute, joined only by hyphens, so
    // the string has no colons or spaces.
    return String.format(Locale.US, "%04d-%02d-%02d--%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
  }

  public static boolean isExternalStorageWritable() {
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWritable = false;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = mExternalStorageWritable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      mExternalStorageAvailable = true;
      mExternalStorageWritable = false;
    } else {
      // Something else is wrong. It may be one of many other states, but all we need
      // to know is we can neither read nor write
      mExternalStorageAvailable = mExternalStorageWritable = false;
    }
    // Only the MEDIA_MOUNTED state yields true; read-only and every other state yield false.
    return (mExternalStorageAvailable && mExternalStorageWritable);
  }

  // 一覧取得(リスト)：パス内のファイル名一覧
  public static ArrayList listFileNames(String pathName) {
    // パスからファイルリスト作成
    int i;
    File dir = new File(pathName);

    //ファイルだけのリストを作成(フォルダは取り除く)
    File[] lists = dir.listFiles();
    // listFiles returns null when the path is not a directory or can't be read, and an empty list
    // is returned instead.
    if(lists == null) {
      return new ArrayList();
    }

    List files = new ArrayList(Arrays.asList(lists));
    ArrayList fileNames = new ArrayList();
    for (i=0; i < files.size(); i++) {
      // Directories are skipped, and only bare names without their folder are collected.
      if (((File)files.get(i)).isFile()) {
        fileNames.add(((File)files.get(i)).getName());
      }
    }
    return fileNames;
  }

  /**
   * Writes the name of every entry in the given folder under the storage root, one per line, to
   * tmp/forLv.txt. Returns false when the folder can't be listed or the write fails.
   */
  public static boolean exportFileList(String path) {
    boolean ret;
    String appPath;

    //パスの両端の/を取り除く
    path = trimStart(path, "/");
    // Example: "/music/list/" becomes "music/list", which is appended to a storage root that
    // already ends in a slash.
    path = AppUtils.trimEnd(path, "/");

    //パスの作成
    appPath = getAppStoragePath() + path;

    File dir = new File(appPath);

    //ファイルだけのリストを作成(フォルダは取り除く)
    File[] lists = dir.listFiles();
    if(lists == null) {
      return false;
    }

    List files = new ArrayList(Arrays.asList(lists));
    StringBuilder fileNames = new StringBuilder();
    for (int i=0; i < files.size(); i++) {
      String nowFileName = ((File)files.get(i)).getName();
      // Entries named tmpLastList_play.txt and tmpLastList_sleep.txt are left out; directory names
      // are not filtered in this loop.
      if (nowFileName.equals("tmpLastList_play.txt") || nowFileName.equals("tmpLastList_sleep.txt"))
        continue;

      fileNames.append(nowFileName + "\n");
    }

    // appendFlg false truncates the listing file on each export.
    ret = writeTextFile("tmp/forLv.txt", fileNames.toString(), false);
    return ret;
  }

  public static String getExternalAppDataPath(Context context) {
    String ret;

    // Points at this package's folder under Android/data on primary external storage; unlike the
    // other path helpers, the result has no trailing slash.
    ret = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
    return ret;
  }

  public static String getInternalFilesPath() {
    String ret;

    // The trailing slash lets callers append a file name directly.
    ret = appContext.getFilesDir().getAbsolutePath() + "/";

    return ret;
  }

  public static String getAppStoragePath() {
    String ret = "";

    //権限あるかチェック
    if(AppUtils.storagePathMode == 0) {
      // The external storage root folder is tried first and created if missing; mode 1 is cached
      // only when the folder is both readable and writable.
      ret = getSdCardAppPath();
      final File dir = new File(ret);
      if (! dir.exists()) {
        dir.mkdirs();
      }

      if(dir.canRead() && dir.canWrite()) {
        AppUtils.storagePathMode = 1;
      }
    }

    if(AppUtils.storagePathMode == 0) {
      // Fallback to the app-specific external files directory (mode 3). If neither folder passes,
      // the mode stays 0, ret keeps this path, and the next call probes again.
      ret = getExternalFilesAppPath();
      final File dir = new File(ret);
      if (! dir.exists()) {
        dir.mkdirs();
      }

      if(dir.canRead() && dir.canWrite()) {
        AppUtils.storagePathMode = 3;
      }
    }

    Log.i("hoge", "iCheckSdAppPath:" + AppUtils.storagePathMode);

    //モードから取得
    if(AppUtils.storagePathMode == 1) {
      ret = getSdCardAppPath();
    } else if(AppUtils.storagePathMode == 2) {
      ret = getDocumentsAppPath();
    } else if(AppUtils.storagePathMode == 3) {
      ret = getExternalFilesAppPath();
    }

    return ret;
  }

  public static String  getSdCardAppPath() {
    // All three root helpers end with a slash so relative paths can be appended directly.
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/";
  }

  public static String getDocumentsAppPath() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/sampleDevAppData/" + appName + "/";
  }

  public static String getExternalFilesAppPath() {
    String ret;
    // Index 0 is the app-specific directory on the primary storage volume.
    File[] files = androidx.core.content.ContextCompat.getExternalFilesDirs(appContext, null);
    ret = files[0].getAbsolutePath() + "/";

    return ret;
  }


  /**
   * Returns the non-blank lines of a text file under the storage root. Returns null when the file
   * is missing, when external storage isn't writable, or when reading fails.
   */
  public static String[] readLines(String path) {
    String relativePath;
    String nowRelativePath;
    String fileName;
    File file;

    String readAllText = "";
    String[] readVecAllText = null;

    // 先頭の不要なスラッシュを削除
    relativePath = AppUtils.trimStart(path, "/");

    // 相対パス、ファイル名を抽出(文字列処理)
    int lastIndexOfSlash = relativePath.lastIndexOf('/');

    if(lastIndexOfSlash != -1) {
      nowRelativePath = relativePath.substring(0, lastIndexOfSlash);
      fileName = relativePath.substring(lastIndexOfSlash + 1);
    } else {
      nowRelativePath = "";
      fileName = relativePath;
    }

    if(fileName.isEmpty()) {
      // A path ending in a slash reads tmpFile.txt in that folder, the same default name
      // writeTextFile uses.
      fileName = "tmpFile.txt";
    }

    String state = Environment.getExternalStorageState();
    file = new File(getAppStoragePath() + nowRelativePath + "/" + fileName);

    if (file.exists()) {
      StringBuilder readAllTextBuilder = new StringBuilder();
      try {

        //外部ストレージが書き込み可能な場合
        if (isExternalStorageWritable()) {
          FileInputStream fis = new FileInputStream(file);
          try {
            // The detector opens and reads the file on its own before this stream is read.
            String detectedEncoding = new FileEncodingDetector(file.getPath()).detectEncoding();
            final BufferedReader reader;
            if (detectedEncoding == null) {
              // 文字コード自動判定で判定できない場合はUTF-8を明示
              reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            } else {
              reader = new BufferedReader(new InputStreamReader(fis, detectedEncoding));
            }

            // 一行読みとりその行が空じゃない場合にreadAllTextBuilderに追加する
            for (String line; (line = reader.readLine()) != null; ) {
              // Blank lines are dropped and the rest are joined with \n, so "a\n\nb" yields ["a",
              // "b"]; a file holding only blank lines yields a one-element array with an empty
              // string.
              if (!line.equals("")) {
                if (readAllTextBuilder.length() > 0) {
                  readAllTextBuilder.append("\n");
                }
                readAllTextBuilder.append(line);
              }
            }
            reader.close();
          } finally {
            fis.close();
          }
          readAllText = readAllTextBuilder.toString();
          readVecAllText = readAllText.split("\n", -1);

        }
      } catch (IOException e) {
        // Errors are only printed, and readVecAllText stays null.
        e.printStackTrace();
      } catch (ParseException e){
        e.printStackTrace();
      }
    }
    return readVecAllText;
  }

  /**
   * Writes txt to a file under the storage root and creates folders as needed; appendFlg chooses
   * append over overwrite. Returns true only after the writer is flushed and closed, and false
   * when storage isn't writable or an IOException occurs.
   */
  public static boolean writeTextFile(String path, String txt, boolean appendFlg) {
    final String fileName;
    final String[] fileNames;
    String nowRelPath = "";
    boolean ret = false;

    //入力パスからファイル名をとる
    fileNames = path.split("/", -1);
    // A trailing slash leaves the last segment empty, so the name falls back to tmpFile.txt.
    fileName = fileNames[fileNames.length-1].isEmpty() ? "tmpFile.txt" : fileNames[fileNames.length-1];

    //入力パスの相対パスを取得する
    if(fileNames[0].isEmpty()) {
      for (int i = 1; i < fileNames.length - 1; i++) {
        nowRelPath = nowRelPath + "/" + fileNames[i];
      }
    } else {
      for (int i = 0; i < fileNames.length - 1; i++) {
        nowRelPath = nowRelPath + "/" + fileNames[i];
      }
    }

    try {
      if (isExternalStorageWritable()) {
        File dir = new File(getAppStoragePath() + nowRelPath);

        // The result of mkdirs isn't checked; if the folder can't be made, opening the stream
        // throws and the method returns false.
        dir.mkdirs();
        File file = new File(dir, fileName);

        FileOutputStream fos = new FileOutputStream(file, appendFlg);
        // No charset is passed, so the text is encoded in the platform default charset.
        OutputStreamWriter w = new OutputStreamWriter(fos);
        try {
          w.write(txt);
          w.flush();
        } finally {
          w.close();
        }
        ret = true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static Double parseDoubleOrDefault(String value, Double defaultValue){
    Double result;
    try {
      // defaultValue is returned only on NumberFormatException, for example for "abc" or an empty
      // string.
      result = Double.parseDouble(value);
    } catch(NumberFormatException ex){
      result = defaultValue;
    }
    return result;
  }

  public static Float parseFloatOrDefault(String value, Float defaultValue){
    Float result;
    try {
      result = Float.parseFloat(value);
    } catch(NumberFormatException ex){
      result = defaultValue;
    }
    return result;
  }

  public static int parseIntOrDefault(String value, int defaultValue){
    int result;
    try {
      // Integer.parseInt throws NumberFormatException for null, decimals such as "1.5" and values
      // outside the int range, so each of these gives defaultValue.
      result = Integer.parseInt(value);
    } catch(NumberFormatException ex){
      result = defaultValue;
    }
    return result;
  }

  public static Long parseLongOrDefault(String value, Long defaultValue){
    Long result;
    try {
      // Numbers outside the long range also give defaultValue.
      result = Long.parseLong(value);
    } catch(NumberFormatException ex){
      result = defaultValue;
    }
    return result;
  }

  //メーラー起動
  public static void sendEmail(Activity activity, String mailto, String subject, String body,Uri file) {
    // Tries up to four intents in turn: a VIEW of a mailto URI, a SENDTO of the same URI, a
    // plain-text SEND with recipient, subject and body extras, and a SEND typed message/rfc822.
    // Each one is tried only after the previous one throws ActivityNotFoundException.
    Intent intent = new Intent();
    intent.setType("text/plain");// setting appropriate mime type
    intent.setAction(Intent.ACTION_VIEW);

    if(file != null) {
      intent.putExtra(Intent.EXTRA_STREAM,
              file);//pass uri
    }
    // Subject and body are URI-encoded so that spaces, & and ? keep the mailto query intact; the
    // address is inserted as given.
    intent.setData(Uri.parse("mailto:" + mailto + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      //view failed
      intent.setType("text/plain");// setting appropriate mime type
      intent.setAction(Intent.ACTION_SENDTO);

      if(file != null) {
        intent.putExtra(Intent.EXTRA_STREAM,
                file);//pass uri
      }
      intent.setData(Uri.parse("mailto:" + mailto + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e2) {
        //sendto failed
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");// setting appropriate mime type
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        if(file != null) {
          sendIntent.putExtra(Intent.EXTRA_STREAM, file);//pass uri
        }
        try {
          activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e3) {
          intent = new Intent(Intent.ACTION_SEND);
          intent.setType("message/rfc822");
          intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
          intent.putExtra(Intent.EXTRA_SUBJECT, subject);
          intent.putExtra(Intent.EXTRA_TEXT, body);
          if(file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, file);//pass uri
          }
          // This last attempt is not caught, so ActivityNotFoundException reaches the caller when
          // no app handles any of the four intents.
          activity.startActivity(intent);
        }
      }
    }
  }

  /**
   * Removes trailing characters found anywhere in trimString, treating it as a set of characters
   * rather than a suffix. A null trimString trims whitespace, an empty one changes nothing, and a
   * null or empty target is returned unchanged. Example: "a/b//" gives "a/b", and "///" gives "".
   */
  public static String trimEnd(String target, String trimString) {
    String result;
    if (target == null) {
      result = target;
    } else {
      int len = target.length();
      if (len == 0) {
        result = target;
      } else {
        if (trimString == null) {
          while (len != 0 && Character.isWhitespace(target.charAt(len - 1)))
            len--;
        } else if (trimString.length() == 0) {
          result = target;
          return result;
        } else {
          while (len != 0 && trimString.indexOf(target.charAt(len - 1)) != -1)
            len--;
        }
        result = target.substring(0, len);
      }
    }
    return result;
  }

  /**
   * Same rules applied from the front, except the loop stops before the last character, so at
   * least one character remains: "//a" gives "a", but "///" gives "/".
   */
  public static  String trimStart(String target, String trimString) {
    String result;
    if (target == null) {
      result = target;
    } else {
      int len = target.length();
      if (len == 0) {
        result = target;
      } else {
        int i = 0;
        if (trimString == null) {
          while (len - 1 - i != 0 && Character.isWhitespace(target.charAt(i)))
            i++;
        } else if (trimString.length() == 0) {
          result = target;
          return result;
        } else {
          while (len - 1 - i != 0 && trimString.indexOf(target.charAt(i)) != -1)
            i++;
        }
        result = target.substring(i, len);
      }
    }
    return result;
  }
}
