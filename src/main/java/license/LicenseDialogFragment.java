/*
 * Dialog fragment showing a license page in a WebView, choosing a Japanese asset page when the
 * default locale is Japan and another asset page otherwise. When dismissed it notifies its host
 * activity through DismissCallback.
 */
package license;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.Locale;

public class LicenseDialogFragment extends DialogFragment {
    private Dialog mDialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per fragment instance and the same one is returned on later
        // calls.
        if (mDialog != null) {
            return mDialog;
        }

        View view = View.inflate(
            getActivity(), R.layout.dialog_license, null);

        WebView webView = view.findViewById(R.id.web);
        // Locale.JAPAN is Japanese with region Japan, so Japanese with any other region, or none,
        // gets the non-Japanese page.
        webView.loadUrl(Locale.JAPAN.equals(Locale.getDefault())
            ? "file:///android_asset/useful-ja.html"
            : "file:///android_asset/useful.html"
        );

        return mDialog = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.license))
            .setView(view)
            .create();

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host activity must implement DismissCallback or this cast throws; with no activity
        // attached the callback is skipped.
        if (getActivity() != null) {
            ((DismissCallback) getActivity()).onDismissed();
        }
    }
}
