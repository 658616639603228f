/*
 * Checks that BroadcastReceiverMediaButton turns media-button and headset-plug broadcasts into
 * handler messages carrying a key code under keyEvent_getKeyCode. The handler is set through a new
 * instance yet serves the receivers that get the broadcasts, and each message's code goes into a
 * list.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverMediaButtonTest {
    private final List<Integer> codes = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Static plug state is reset so a plug from an earlier test cannot turn the first unplug
        // into a message.
        BroadcastReceiverMediaButton.headsetPlugged = false;
        new BroadcastReceiverMediaButton().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.getData().getInt("keyEvent_getKeyCode"));
            }
        });
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling delivers the broadcast and then the message it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent button(int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    }

    @Test
    public void keyDownIsForwardedAndKeyUpIgnored() {
        send(button(KeyEvent.ACTION_DOWN));
        send(button(KeyEvent.ACTION_UP));
        // Only the key-down press gives a code; the matching key-up gives nothing.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), codes);
    }

    @Test
    public void unplugAfterPlugGives10000() {
        context.registerReceiver(new BroadcastReceiverMediaButton(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // An unplug with no plug before it sends nothing.
        assertTrue(codes.isEmpty());
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Plug then unplug sends the single code 10000.
        assertEquals(Arrays.asList(10000), codes);
    }
}
