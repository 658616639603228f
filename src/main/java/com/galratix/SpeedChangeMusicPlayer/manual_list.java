/*
 * Help screen that lists manual topics. Tapping a row shows the matching explanation as an image
 * viewer, a message overlay, or the license dialog. Rows are ImageItem entries shown by
 * PlayerListAdapter, and the click handler maps each row to its action by position. The latest
 * ImageViewerDialogFragment is kept in a field and returned through getImageViewer for ViewerHost.
 * Before each action, overlays already added to rlRoot are removed.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.media.ActionDialog;
import app.media.ImageItem;
import app.media.PlayerListAdapter;

import viewer.ImageViewerDialogFragment;
import viewer.ViewerHost;

public class manual_list extends FragmentActivity implements ViewerHost {

	/**
	 * Shows assets/license.html in a WebView inside an AlertDialog. The dialog is built once per
	 * fragment instance and reused on later onCreateDialog calls; onDestroy drops it so that a
	 * recreated fragment builds a fresh one.
	 */
	public static class LicenseDialogFragment extends DialogFragment {
		private Dialog dialog;
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (this.dialog != null) {
				return this.dialog;
			}
			View view = View.inflate(getActivity(), R.layout.dialog_license, null);
			((WebView) view.findViewById(R.id.web)).loadUrl("file:///android_asset/license.html");
			this.dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.license)).setView(view).create();
			return this.dialog;
		}

		public void onDestroy() {
			super.onDestroy();
			this.dialog = null;
		}
	}

	private Activity activity;

	private Bitmap chooseFolderIcon;
	private Bitmap commentIcon;
	/**
	 * Most recently created image viewer. It is replaced on each row tap that opens one and is
	 * read back by getImageViewer.
	 */
	private ImageViewerDialogFragment imageDialog;
	private Bitmap manipulateIcon;
	private Bitmap nothingIcon;
	private Bitmap playerIcon;
	private Bitmap equalizerIcon;
	private Bitmap noCommentIcon;

	private void dismissTips() {
		// Removes ActionDialog overlays from rlRoot so that a new tip does not stack on an earlier
		// one.
		ActionDialog.removeAll(this, R.id.rlRoot, 100);
		ActionDialog.removeAll(this, R.id.rlRoot, 100);
	}

	@Override
	public ImageViewerDialogFragment getImageViewer() {
		return this.imageDialog;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_item_single_choice);
		((ListView) findViewById(R.id.listView)).setClickable(true);
		// Icons are decoded once here and handed to the row items.
		this.chooseFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.manual003_choose_folder);
		this.manipulateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.manual004_manipulate);
		this.playerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.manual007_player);
		this.equalizerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.comp_display_icon_equalizer);
		this.commentIcon = BitmapFactory.decodeResource(getResources(), R.drawable.manual008_comment);
		this.noCommentIcon = BitmapFactory.decodeResource(getResources(), R.drawable.manual009_no_comment);
		this.nothingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.nothing);
		List<ImageItem> items = new ArrayList();
		ImageItem chooseFolderItem = new ImageItem();
		chooseFolderItem.setImage(this.chooseFolderIcon);
		chooseFolderItem.setTitle(getString(R.string.manual003_choose_folder));
		ImageItem manipulateItem = new ImageItem();
		manipulateItem.setImage(this.manipulateIcon);
		manipulateItem.setTitle(getString(R.string.manual004_manipulate));
		ImageItem playerItem = new ImageItem();
		playerItem.setImage(this.playerIcon);
		playerItem.setTitle(getString(R.string.manual007_player));
		ImageItem equalizerItem = new ImageItem();
		equalizerItem.setImage(this.equalizerIcon);
		equalizerItem.setTitle(getString(R.string.manual007a_equalizer));
		ImageItem commentItem = new ImageItem();
		commentItem.setImage(this.commentIcon);
		commentItem.setTitle(getString(R.string.manual008_comment));
		ImageItem noCommentItem = new ImageItem();
		noCommentItem.setImage(this.noCommentIcon);
		noCommentItem.setTitle(getString(R.string.manual009_no_comment));
		ImageItem aboutItem = new ImageItem();
		aboutItem.setImage(this.nothingIcon);
		aboutItem.setTitle(getString(R.string.manual010_about_this_app));
		// Row order is set here: manipulate, player, equalizer, choose folder, comment, no
		// comment, about. The click branches depend on this order.
		items.add(manipulateItem);
		items.add(playerItem);
		items.add(equalizerItem);
		items.add(chooseFolderItem);
		items.add(commentItem);
		items.add(noCommentItem);
		items.add(aboutItem);
		PlayerListAdapter adapter = new PlayerListAdapter(this, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		this.activity = this;
		final ListView lv = (ListView) findViewById(R.id.listView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				manual_list.this.dismissTips();
				// Converts the zero-based position to the 1-based numbers tested below. The first
				// row, manipulate, becomes 1 and opens the five-image viewer; the last row, about,
				// becomes 7 and opens the license dialog.
				position++;
				ArrayList<Integer> integerArrayList;
				Bundle args;
				ActionDialog tmpDialog;
				if (position == 1) {
				    manual_list.this.imageDialog = new ImageViewerDialogFragment();
					integerArrayList = new ArrayList();
					integerArrayList.add(R.drawable.explain033_play_button);
					integerArrayList.add(R.drawable.explain000_button1);
					integerArrayList.add(R.drawable.explain000_button2);
					integerArrayList.add(R.drawable.explain000_button4);
					integerArrayList.add(R.drawable.explain030_background);
					args = new Bundle();
					// The viewer receives its pages as drawable resource ids under the
					// "imageIdArray" argument, in the order they are added.
					args.putIntegerArrayList("imageIdArray", integerArrayList);
					manual_list.this.imageDialog.setArguments(args);
					manual_list.this.imageDialog.show(manual_list.this.getSupportFragmentManager(), "");
				} else if (position == 2) {
					new ActionDialog(manual_list.this.activity).showMessage("4m", "left", manual_list.this.getString(R.string.manual007_comment1), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
				} else if (position == 3) {
					// Equalizer row: the message is shown first, and the two-image viewer is
					// opened from the message dialog's onClosed callback.
					new ActionDialog(manual_list.this.activity) {
						@Override
						public void onClosed() {
				            manual_list.this.imageDialog = new ImageViewerDialogFragment();
							ArrayList<Integer> integerArrayList = new ArrayList();
							integerArrayList.add(R.drawable.explain007a_equalizer);
							integerArrayList.add(R.drawable.explain007a_equalizer2);
							Bundle args = new Bundle();
							args.putIntegerArrayList("imageIdArray", integerArrayList);
							manual_list.this.imageDialog.setArguments(args);
							manual_list.this.imageDialog.show(manual_list.this.getSupportFragmentManager(), "");
						}
					}.showMessage("4m", "left", manual_list.this.getString(R.string.manual007a_comment1), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
				} else if (position == 4) {
					manual_list.this.imageDialog = new ImageViewerDialogFragment();
					integerArrayList = new ArrayList();
					integerArrayList.add(R.drawable.explain032_choose3);
					args = new Bundle();
					args.putIntegerArrayList("imageIdArray", integerArrayList);
					manual_list.this.imageDialog.setArguments(args);
					manual_list.this.imageDialog.show(manual_list.this.getSupportFragmentManager(), "");
				} else if (position == 5) {
					tmpDialog = new ActionDialog(manual_list.this.activity);
					tmpDialog.showMessage("4m", "center", manual_list.this.getString(R.string.manual008_comment1), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
					// After the message, showComment is called on the same ActionDialog; the
					// no-comment row calls hideComment instead.
					tmpDialog.showComment();
				} else if (position == 6) {
				    tmpDialog = new ActionDialog(manual_list.this.activity);
					tmpDialog.showMessage("4m", "center", manual_list.this.getString(R.string.manual009_comment1), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
					tmpDialog.hideComment();
				} else if (position == 7) {
					// The dialog fragment is tagged with its simple class name.
					new LicenseDialogFragment().show(manual_list.this.getSupportFragmentManager(), LicenseDialogFragment.class.getSimpleName());
				}
				((TextView) view.findViewById(R.id.txt)).setTextColor(ContextCompat.getColor(manual_list.this.getApplicationContext(), R.color.gray));
			}
		});
	}
}
