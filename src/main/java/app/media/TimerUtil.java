package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;

import java.util.concurrent.TimeUnit;

public abstract class TimerUtil
{
  /**
   * Returns the timer's remaining time as HH:MM:SS, never negative. The length is read in seconds
   * from "iTimerAudio" (default 600; an empty value means 0). Example: 600 s set and 125 s elapsed
   * leave 475000 ms, shown as "00:07:55".
   */
  public static String getRemainingTime(Context paramContext)
  {
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
    Long localLong1 = Long.valueOf(System.currentTimeMillis());
    Long localLong2 = Long.valueOf(localSharedPreferences.getLong("timerStartMilliSecond", 0L));
    // A start of 0 means the timer was never started.
    if (localLong2.longValue() == 0L)
      return "00:00:00";
    String str1 = "iTimer" + "Audio";
    String str2 = localSharedPreferences.getString(str1, "600");
    long l = Math.max((!str2.equals("") ? AppUtils.parseIntOrDefault(str2, 600) : 0) * 1000L - (localLong1.longValue() - localLong2.longValue()), 0L);
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = Long.valueOf(TimeUnit.MILLISECONDS.toHours(l));
    arrayOfObject[1] = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)));
    arrayOfObject[2] = Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));
    return String.format("%02d:%02d:%02d", arrayOfObject);
  }

  /**
   * Stores only the start time; the remaining time is computed on each read.
   */
  public static void startTimer(Context paramContext)
  {
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
    localEditor.putLong("timerStartMilliSecond", Long.valueOf(System.currentTimeMillis()));
    localEditor.commit();
  }
}
