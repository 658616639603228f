/*
 * Shows each line of tmp/forLv.txt in a list sorted with PathComparator and returns the tapped
 * line to the caller as "key.StringData" with RESULT_OK. A tap shows a spinner and posts
 * finishRunnable with a 100 ms delay; onPause removes that post if it has not run yet.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.media.PathComparator;
import app.media.SingleTextAdapter;
import app.util.AppUtils;

public class UtilActivity_file2lv extends Activity {

	private Handler handler = new Handler();
	private ProgressDialog progressDialog ;
	private Context context ;
	/**
	 * Set in finishRunnable just before finish, and read in onPause.
	 */
	private boolean finished = false;
	private String selectedItem;
	// Returns the selected item to the caller and closes this screen
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("key.StringData", selectedItem);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finished = true;
			finish();
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_item_single_choice);
		// When the file cannot be read, the activity closes without setting a result, so the
		// caller gets the default RESULT_CANCELED.
		String[] lines = AppUtils.readLines("tmp/forLv.txt");
		
		
		if(lines==null){
			finish();
			return;
		}

		
		final ListView listView = findViewById(R.id.listView);
		listView.setClickable(true);
        
		ArrayAdapter<String> adapter = new SingleTextAdapter(this,lines);
		// Sorts the adapter's items in place before the list shows them.
		adapter.sort(new PathComparator());
		listView.setAdapter(adapter);
		context = this;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				// Read by finishRunnable when it runs, so the most recent tap decides what is
				// returned.
				selectedItem = (String) listView.getItemAtPosition(position);
				// A spinner still showing from an earlier tap is closed before a new one replaces
				// it.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();	
				}		
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.show();
				handler.postDelayed(finishRunnable, 100);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A tap whose 100 ms delay has not passed when the screen pauses is dropped, so no result
		// is set for it.
		handler.removeCallbacks(finishRunnable);
		if (finished){
			setResult(RESULT_CANCELED);
		}

	}
}
