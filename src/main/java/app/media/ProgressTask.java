/*
 * Base for background jobs that show a non-cancelable horizontal progress dialog with a 0 to 100
 * range while they run. onPreExecute builds the dialog on the UI thread and lets subclasses adjust
 * it in onBeforeStart before it is shown. Published progress reaches updateProgress, and
 * onCancelled dismisses the dialog.
 */
package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Arrays;

public abstract class ProgressTask extends AsyncTask
{
  public ProgressDialog progressDialog;
  private Activity activity;

  public ProgressTask(Activity activity)
  {
    this.activity = activity;
  }

  public void onBeforeStart()
  {
  }

  protected void updateProgress(Integer... values)
  {
    if (this.progressDialog == null)
      return;
    // Only the first value is used, read on the 0 to 100 scale set in onPreExecute.
    this.progressDialog.setProgress(values[0].intValue());
  }

  @Override
  protected void onCancelled()
  {
    if (this.progressDialog == null)
      return;
    if (!this.progressDialog.isShowing())
      return;
    this.progressDialog.dismiss();
  }

  @Override
  protected void onPreExecute()
  {
    this.progressDialog = new ProgressDialog(this.activity);
    this.progressDialog.setMessage("");
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setMax(100);
    this.progressDialog.setProgress(0);
    this.progressDialog.setCancelable(false);
    onBeforeStart();
    this.progressDialog.show();
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
    // Copying into Integer[] throws ArrayStoreException if a subclass publishes values that are
    // not Integer.
    updateProgress(Arrays.copyOf(values, values.length, Integer[].class));
  }
}
