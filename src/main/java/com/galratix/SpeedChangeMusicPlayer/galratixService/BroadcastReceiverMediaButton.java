/*
 * Turns media-button and headset-plug broadcasts into Messages for a Handler held in a static
 * field, which setHandler replaces; with no handler set, events are dropped. A key-down media
 * button sends its key code under "keyEvent_getKeyCode". An unplug that follows a recorded plug
 * sends 10000 under the same key. The static headsetPlugged flag carries the plug state from one
 * broadcast to the next.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class BroadcastReceiverMediaButton extends BroadcastReceiver {

    /**
     * Static, so a handler set through one receiver instance is seen by every instance.
     */
    public static Handler handler;
    public static boolean headsetPlugged;


    public void setHandler(Handler handlerNew) {
        handler = handlerNew;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //intentのアクションが「ボタンが押された時 あるいは ヘッドセットが 抜き差しされた時」のみ処理。

        String intentAction = intent.getAction();
        Log.i("hogehoge","intentAction:"+intentAction);
        switch(intentAction)
        {
            case Intent.ACTION_MEDIA_BUTTON:

                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) return;
                // Only ACTION_DOWN passes, so one press and release produce one message, not two.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return;

                if(handler != null) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("keyEvent_getKeyCode", event.getKeyCode());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }



                break;
            case Intent.ACTION_HEADSET_PLUG:

                // 0 means unplugged and 1 plugged. -1 is the default when the extra is missing,
                // and it, like any other value, changes nothing.
                int state = intent.getIntExtra("state", -1);
                Log.i("hogehoge","state:"+state);
                if (state == 0 ) {  // イヤホンが抜かれたときの処理
                        // 10000 is sent only on a plugged-to-unplugged change, so an unplug with
                        // no earlier plug seen sends nothing; the flag is cleared either way.
                        if(handler != null && headsetPlugged){
                            //もしイヤホンがささってたのに今回抜かれたら
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("keyEvent_getKeyCode", 10000);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                        }
                        headsetPlugged = false;
                } else if (state == 1) { // イヤホンが差されたときの処理
                            headsetPlugged = true;
                        }
                break;
            default:
        }
    }
}
