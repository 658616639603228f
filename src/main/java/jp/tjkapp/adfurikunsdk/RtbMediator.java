/*
 * Runs a timed real-time bidding round. start creates the result store, starts one background
 * bidder for each recognised numeric key in the config's extras, and then starts a timer thread.
 * Bidders report through onAdLoaded, which stores results until close is called. After timeoutMs
 * the timer closes the round and passes the stored result, or a no-bid result, to the RtbCallback.
 * onAdLoaded, waitFor and close all synchronize on this instance, so no bid can be stored while
 * closed is being set.
 */
package jp.tjkapp.adfurikunsdk;

import java.util.Arrays;

class RtbMediator implements AdLoadCallback {
    /**
     * A static field, so it is shared by every mediator. Each timer thread reads it when it starts
     * waiting.
     */
    public static int timeoutMs = 2000;// ミリ秒

    private AdLogger logger;
    private AdSlot resultStore;
    private boolean closed;

    public RtbMediator() {
    }

    @Override
    public synchronized void onAdLoaded(AdData adData) {
        if (closed) {
            return;
        }
        if (adData == null || adData.getSecondPrice() == null) {
            return;
        }

        resultStore.setAd(adData);
    }

    /**
     * A no-bid result carries error code -5 and default RtbBidInfo settings.
     */
    private AdData createNoBidResult() {

        RtbBidInfo settings = new RtbBidInfo();
        AdData ret = new RtbAdNetworkResult();
        ret.setMeta(new ErrorCode(-5));
        ret.setSettings(settings);

        return ret;
    }

    /**
     * wait releases this monitor, so bidder threads can call onAdLoaded during the wait. An
     * interruption ends the wait early and is ignored.
     */
    private synchronized void waitFor(long millis) {
        try {
            wait(millis);
        } catch (InterruptedException ie) {
        }
    }

    private void doRtb(final RtbCallback callback) {
        logger.trace(AdConfig.TAG, "---doRTB---");
        new Thread(new Runnable() {

            public void run() {
                waitFor(timeoutMs);
                // Closing right after the wait makes onAdLoaded ignore late bids, so the stored
                // result read below can no longer change.
                close();

                logger.trace(AdConfig.TAG, "---setClose---");

                AdData adData = resultStore.getAd();

                // In either case below, the callback gets a no-bid result with a warning naming
                // the cause, so it never receives null.
                if (adData == null) {
                    //-----Inf_RTBResult が null の場合はerrorResultを返す
                    adData = createNoBidResult();
                    adData.addWarning(new RtbWarningMessage("Inf_RTBResult is null"));
                } else if (adData.getSecondPrice() == null) {
                    //-----Inf_RTBSecondPrice が null の場合はerrorResultを返す
                    adData = createNoBidResult();
                    adData.addWarning(new RtbWarningMessage("Inf_RTBSecondPrice is null"));
                }

                callback.recieveRTBResult(adData);

            }
        }).start();
    }

    public synchronized void close() {
        closed = true;
    }

    public void start(AdNetworkConfig anc, RtbCallback callback) {
        // Stored in a field because doRtb and its timer thread use it later.
        AdLogger logger = this.logger = anc.getLogger();

        logger.trace(AdConfig.TAG, "---mediator start---");
        logger.trace(AdConfig.TAG, "--request param---");
        logger.trace(AdConfig.TAG, anc.toString());

        // The store must exist before any bidder thread starts, because those threads report
        // through onAdLoaded, which writes to it.
        this.resultStore = RtbAuctionCalculator.create(logger);

        try {
            String[] rtbKeys = anc.getExtras();
            logger.trace(AdConfig.TAG, "--RTBBasicMediator:start:rtbKeys:" + Arrays.toString(rtbKeys) + "---");
            // Each extra must parse as an int. A non-numeric key throws and the callback gets a
            // no-bid result; threads for earlier keys are already started.
            for (String key : rtbKeys) {
                int lKey = Integer.parseInt(key);
                // Keys 7000 to 7003 each start their own bidder thread, all reporting to this
                // mediator. Duplicate keys start duplicate bidders, and other numbers are only
                // logged.
                switch (lKey) {
                    case 7000:
                        new MediatorThread().start(new RtbBidder(), anc, this);
                        break;
                    case 7001:
                        new MediatorThread().start(new FoutBidder(), anc, this);
                        break;
                    case 7002:
                        new MediatorThread().start(new DynalystBidRequester(), anc, this);
                        break;
                    case 7003:
                        new MediatorThread().start(new BypassBidRequester(), anc, this);
                        break;
                    default:
                        logger.trace(AdConfig.TAG, "--RTBBasicMediator:start:rtbKeys not found:" + key + "---");
                        break;
                }
            }
        } catch (Exception e) {
            logger.error(AdConfig.TAG, e);
            // The return skips doRtb, so the callback is called only once, with this no-bid
            // result.
            callback.recieveRTBResult(createNoBidResult());
            return;
        }

        try {
            doRtb(callback);
        } catch (Exception e) {
            // Only a failure to create or start the timer thread lands here. Errors inside that
            // thread are not caught by this block.
            logger.error(AdConfig.TAG, e);
            callback.recieveRTBResult(createNoBidResult());
        }
    }

}
