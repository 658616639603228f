/*
 * Keeps daily and running totals of memos made and milliseconds played in default
 * SharedPreferences, and rolls each finished day into a text history file. On construction
 * loadStats reads the counters; if both totals are zero it rebuilds them by summing
 * data/playHistory.txt and saves them back. The owner calls incrementMemoCount for each memo and
 * recordPlayTime to credit the time since the previous call or since construction. startTime is
 * the shared anchor: it is reset after every credit, so no interval is added twice.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayHistory
{
  private Integer memoCounter;
  /**
   * Play time for memoDay only, in ms; as an int it holds at most about 24.8 days.
   */
  private Integer playMiliSecond;
  private Long stopTime;
  /**
   * Day the daily counters belong to, from AppUtils.getDateString; recordPlayTime parses it as
   * yyyy-MM-dd.
   */
  private String memoDay;
  private Long totalMemoCounter;
  private Long totalPlayMiliSecond;
  private Long startTime;
  private Context context;

  public PlayHistory(Context paramContext)
  {
    // loadStats runs before this.context is assigned, which is why it takes the context as a
    // parameter.
    loadStats(paramContext);
    this.startTime = Long.valueOf(System.currentTimeMillis());
    this.context = paramContext;
  }

  // Appends the day's counters to data/playHistory.txt; only when external storage is writable.
  private boolean appendHistory()
  {
    boolean readable;
    boolean writable;
    String state = Environment.getExternalStorageState();
    // Only the mounted state counts as writable. Read-only or any other state returns false
    // without writing, and the caller then keeps the old day's counters.
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      readable = true;
      writable = true;
    }
    else
    {
      readable = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
      writable = false;
    }
    if (!readable || !writable)
      return false;
    try
    {
      File localFile = new File(AppUtils.getInternalFilesPath() + "data");
      localFile.mkdirs();
      // The true flag opens in append mode, so each call adds one line such as "<day> 3 120000".
      FileOutputStream localFileOutputStream = new FileOutputStream(new File(localFile, "playHistory.txt"), true);
      OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localFileOutputStream);
      try
      {
        localOutputStreamWriter.write(this.memoDay + " " + this.memoCounter + " " + this.playMiliSecond + "\n");
        localOutputStreamWriter.flush();
      }
      finally
      {
        // The finally block closes the writer even when the write fails; the IOException then
        // reaches the outer catch and false is returned.
        localOutputStreamWriter.close();
      }
      return true;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return false;
  }

    private void loadHistoryFile() {
        String path = AppUtils.getInternalFilesPath() + "data/playHistory.txt";
        final File localFile = new File(path);

        if (!localFile.exists()) {
            return;
        }
        try (FileInputStream fis = new FileInputStream(localFile)) {
            // When the detector returns null, the reader falls back to UTF-8.
            String encoding = new app.util.FileEncodingDetector(path).detectEncoding();
            BufferedReader localBufferedReader;

            if (encoding == null) {
                localBufferedReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            } else {
                localBufferedReader = new BufferedReader(new InputStreamReader(fis, encoding));
            }
            while (true) {
                String historyRecord = localBufferedReader.readLine();
                if (historyRecord == null) {
                    break;
                }
                if (historyRecord.isEmpty()) {
                    continue;
                }
                // Only lines with exactly three space-separated fields count. The day field is
                // ignored, and an unparsable number adds 0.
                String[] recordFields = historyRecord.split(" ");
                if (recordFields == null || recordFields.length != 3) {
                    continue;
                }
                totalMemoCounter += AppUtils.parseLongOrDefault(recordFields[1], 0L);
                totalPlayMiliSecond += AppUtils.parseLongOrDefault(recordFields[2], 0L);
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

  private void loadStats(Context paramContext)
  {
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
    this.memoCounter = Integer.valueOf(localSharedPreferences.getInt("memoCounter", 0));
    this.playMiliSecond = Integer.valueOf(localSharedPreferences.getInt("playMiliSecond", 0));
    this.memoDay = localSharedPreferences.getString("memoCountDay", today());
    this.totalMemoCounter = Long.valueOf(localSharedPreferences.getLong("totalMakeMemoCounter", 0L));
    this.totalPlayMiliSecond = Long.valueOf(localSharedPreferences.getLong("totalPlayMiliSecond", 0L));
    // The file is read only when both stored totals are zero, for example after preferences were
    // cleared; otherwise the stored totals are used.
    if ((this.totalMemoCounter != 0L) || (this.totalPlayMiliSecond != 0L))
      return;
    loadHistoryFile();
    saveStats(paramContext);
  }

  private void saveStats(Context paramContext)
  {
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
    localEditor.putString("memoCountDay", this.memoDay);
    localEditor.putInt("memoCounter", this.memoCounter.intValue());
    // The keys must match those read in loadStats, including totalMakeMemoCounter for
    // totalMemoCounter.
    localEditor.putInt("playMiliSecond", this.playMiliSecond.intValue());
    localEditor.putLong("totalMakeMemoCounter", this.totalMemoCounter.longValue());
    localEditor.putLong("totalPlayMiliSecond", this.totalPlayMiliSecond.longValue());
    localEditor.commit();
  }

  private String today()
  {
    return AppUtils.getDateString();
  }

  public void incrementMemoCount()
  {
    // Both the day counter and the total grow, but nothing is saved until the next recordPlayTime.
    this.memoCounter = Integer.valueOf(1 + this.memoCounter.intValue());
    this.totalMemoCounter = Long.valueOf(1L + this.totalMemoCounter.longValue());
  }

  // Adds the elapsed play time; on a new day the previous day's counters go to the history file first.
  public void recordPlayTime(Context paramContext)
  {
    // The day string from AppUtils.getDateString must fit this pattern for both parses to succeed.
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String todayStr = today();
    Date memoDate = null;
    Date todayDate;
    try
    {
      todayDate = localSimpleDateFormat.parse(todayStr);
    }
    catch (ParseException localParseException)
    {
      localParseException.printStackTrace();
      todayDate = null;
    }
    try
    {
      memoDate = localSimpleDateFormat.parse(this.memoDay);
    }
    catch (ParseException localParseException)
    {
      localParseException.printStackTrace();
    }
    // Both dates parse to midnight, so a difference of 0 days (86400000 ms each, rounded for the
    // 23- and 25-hour days of a daylight-saving change) means the same calendar day.
    if (0L == Math.round((todayDate.getTime() - memoDate.getTime()) / 86400000.0D))
    {
      this.stopTime = Long.valueOf(System.currentTimeMillis());
      this.playMiliSecond = Integer.valueOf(this.playMiliSecond.intValue() + (int)(this.stopTime.longValue() - this.startTime.longValue()));
      this.totalPlayMiliSecond = Long.valueOf(this.totalPlayMiliSecond.longValue() + (int)(this.stopTime.longValue() - this.startTime.longValue()));
      this.startTime = Long.valueOf(System.currentTimeMillis());
    }else{
        this.stopTime = Long.valueOf(System.currentTimeMillis());
        this.playMiliSecond = Integer.valueOf(this.playMiliSecond.intValue() + (int)(this.stopTime.longValue() - this.startTime.longValue()));
        this.totalPlayMiliSecond = Long.valueOf(this.totalPlayMiliSecond.longValue() + (int)(this.stopTime.longValue() - this.startTime.longValue()));
        this.startTime = Long.valueOf(System.currentTimeMillis());
        // On a new day, the time since the last call is credited to the old day before its line is
        // written. Once it is written, the daily counters reset and memoDay moves to today.
        if (appendHistory()) {
          // If the append fails, memoDay stays on the old day, so the next call takes this branch
          // again and retries with the larger counts.
          this.memoCounter = 0;
          this.playMiliSecond = 0;
          this.memoDay = todayStr;
        }
    }
    // The counters are saved on every call, whichever branch ran.
    saveStats(paramContext);
  }

  public Long getTotalMemoCount()
  {
    return this.totalMemoCounter;
  }

  public Long getTotalPlayMs()
  {
    return this.totalPlayMiliSecond;
  }
}
