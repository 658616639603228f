/*
 * Runs one bidder's onAdResponse call on a new background thread, passing it the network config
 * and the callback that receives its result. Each start spawns a new thread and overwrites worker,
 * so the instance keeps a reference only to its latest thread.
 */
package jp.tjkapp.adfurikunsdk;

import android.util.Log;

class MediatorThread {
    private Thread worker = null;

    MediatorThread() {
    }


    private void startThread(final AdRequestCallback requester, final AdNetworkConfig anc, final AdLoadCallback callback) {
        Log.d("ThreadTest", "---startThread---");
        this.worker = new Thread(new Runnable() {
            public void run() {
                requester.onAdResponse(anc, callback);
            }
        });
        this.worker.start();
    }

    public void start(AdRequestCallback callback, AdNetworkConfig anc, AdLoadCallback adLoadCallback) {
        startThread(callback, anc, adLoadCallback);
    }
}
