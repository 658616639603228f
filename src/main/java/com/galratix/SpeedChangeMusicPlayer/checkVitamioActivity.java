/*
 * Probes whether a Vitamio MediaPlayer can be created, records the outcome in a preference, and
 * then finishes with RESULT_OK. The flag is set to -2 and committed before the probe. onPause sets
 * it to 1 only when this run set it, so a crash during construction leaves -2 stored.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import io.vov.vitamio.MediaPlayer;

public class checkVitamioActivity  extends Activity{
	private int playerFlag;
	private boolean flagPending;
	private void loadPlayerFlag(){
		SharedPreferences prefs;
	 		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		playerFlag = prefs.getInt("iFlagPlayer1", 0);
	}
	private void savePlayerFlag(){
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("iFlagPlayer1", playerFlag);
	    editor.commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		loadPlayerFlag();
		// A negative stored flag, such as -2 left by a crashed probe, is kept and the probe runs
		// without touching it. A value of 0 or 1 is overwritten with -2, and the later onPause
		// turns it into 1.
		if(playerFlag < 0){
			flagPending = false;
		}else{
			playerFlag = -2;
			flagPending = true;
			// commit writes synchronously, so -2 is already stored before the player is
			// constructed.
			savePlayerFlag();
			
		}
		
		MediaPlayer mp = new MediaPlayer(getApplicationContext());
		mp.release();
		
			
		
		//ここまで来たら正常に開始できている筈。
		
		Intent intent = new Intent();
        Bundle extras = new Bundle();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
		
        finish();
	}
	@Override
	public void onPause(){
		super.onPause();
		//開始flagを保存
		if(flagPending == true){
			playerFlag = 1;
			savePlayerFlag();
		}
		
	}
}
