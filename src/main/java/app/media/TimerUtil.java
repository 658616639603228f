/*
 * Computes the countdown left on a timer whose start time is stored in default SharedPreferences.
 * startTimer records the current time, and getRemainingTime subtracts the elapsed time from the
 * configured length and formats what is left as HH:MM:SS.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;

import java.util.concurrent.TimeUnit;

public abstract class TimerUtil
{
  public static String getRemainingTime(Context paramContext)
  {
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
    Long now = Long.valueOf(System.currentTimeMillis());
    Long startTime = Long.valueOf(localSharedPreferences.getLong("timerStartMilliSecond", 0L));
    // A stored 0 means startTimer has never been called.
    if (startTime.longValue() == 0L)
      return "00:00:00";
    String timerKey = "iTimer" + "Audio";
    // The length is stored in seconds as a string under "iTimerAudio", with "600" as the default.
    // An empty string gives 0, and other text goes through parseIntOrDefault with 600 as its
    // fallback.
    String timerSeconds = localSharedPreferences.getString(timerKey, "600");
    // The result is clamped at 0, so an expired timer shows 00:00:00. Example: 600 s started 125 s
    // ago leaves 475000 ms, which formats as 00:07:55.
    long remainingMs = Math.max((!timerSeconds.equals("") ? AppUtils.parseIntOrDefault(timerSeconds, 600) : 0) * 1000L - (now.longValue() - startTime.longValue()), 0L);
    Object[] hms = new Object[3];
    hms[0] = Long.valueOf(TimeUnit.MILLISECONDS.toHours(remainingMs));
    hms[1] = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(remainingMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMs)));
    hms[2] = Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(remainingMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMs)));
    return String.format("%02d:%02d:%02d", hms);
  }

  public static void startTimer(Context paramContext)
  {
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
    localEditor.putLong("timerStartMilliSecond", Long.valueOf(System.currentTimeMillis()));
    localEditor.commit();
  }
}
