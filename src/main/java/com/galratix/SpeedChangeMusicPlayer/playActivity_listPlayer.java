/*
 * Offers two players as icon rows and returns the chosen row's title under "key.choosePlayer". It
 * also checks at startup whether player 1 can be created. The flag under iFlagPlayer1 is stored as
 * -1, then a Vitamio MediaPlayer is created and released. onPause resets the flag to 1 only when
 * player 1 was supported, so a run that dies in between leaves -1 for the next launch.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

import app.media.ImageItem;
import app.media.PlayerListAdapter;

public class playActivity_listPlayer extends Activity {
	/**
	 * -1 while the check is pending or after it failed, 1 once a supported run reached onPause,
	 * and 0 when nothing has been stored yet.
	 */
	private int playerFlag;
	private boolean player1Supported;
	private Bitmap playerIcon1;
	private Bitmap playerIcon2;

	private void loadPlayerFlag()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		playerFlag = prefs.getInt("iFlagPlayer1", 0);
	}

	private void savePlayerFlag()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("iFlagPlayer1", playerFlag);
		editor.commit();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_item_single_choice);
		Vitamio.isInitialized(this);

		loadPlayerFlag();

		// A flag still at -1 means an earlier attempt to create player 1 never reached onPause
		if (playerFlag == -1)
			player1Supported = false;
		else{
			// Stored before the player is created, so a crash during creation leaves -1 behind.
			playerFlag = -1;
			player1Supported = true;
			savePlayerFlag();
		}
		// Creating and releasing a player is the whole check; nothing else uses the instance.
		if (player1Supported)
			new MediaPlayer(getApplicationContext()).release();

		((ListView) findViewById(R.id.listView)).setClickable(true);

		playerIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.comp_b37_player1_btn_s_squareblack);
		playerIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.comp_b37_player2_btn_s_squareblack);

		List list = new ArrayList();

		ImageItem list1Item = new ImageItem();
		list1Item.setImage(playerIcon1);
		list1Item.setTitle(getString(R.string.preference_listItem2_player));

		ImageItem list2Item = new ImageItem();
		list2Item.setImage(playerIcon2);
		list2Item.setTitle(getString(R.string.preference_listItem3_player));
		
		list.add(list1Item);
		list.add(list2Item);

		PlayerListAdapter playerAdapter = new PlayerListAdapter(this, list){
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(playerAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 1 is refused with a toast when the check did not pass; every other tap
				// returns a result.
				if (position == 1 && !player1Supported)
					Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayer_unsupportedPlayer1), Toast.LENGTH_SHORT).show();
				else{
					ImageItem playerItem = (ImageItem) ((ListView) parent).getItemAtPosition(position);
					// Stores the current flag again before returning.
					savePlayerFlag();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("key.choosePlayer", playerItem.getTitle());
					intent.putExtras(bundle);
					// Returns the chosen row's title under "key.choosePlayer" with RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Writes 1 only in a supported run, so a failed state stays at -1 across launches.
	 */
	public void onPause()
	{
		super.onPause();
		if (player1Supported)
		{
			playerFlag = 1;
			savePlayerFlag();
		}
	}
}
