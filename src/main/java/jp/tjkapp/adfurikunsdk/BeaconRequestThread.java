/*
 * A thread that sends an ad beacon and then, optionally, a second request to a beacon URL. The
 * advertising ID is read when the thread is built, not when it runs. run records a status in
 * resultCode: the first beacon's status when it is not HTTP 200, or a no-connection code when no
 * network is available. Otherwise the preset default stays.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class BeaconRequestThread extends Thread {
	private Context context;
	private String networkKey;
	private String adId;
	private int requestType;
	private String extraParam;
	private String appId;
	private String beaconUrl;
	private HashMap postParams;
	private boolean usePost;
	private String idfa;
	
	// 戻り値
	private int resultCode;
	
	public BeaconRequestThread(Context context, String networkKey, String adId, int requestType, String extraParam, String appId, String beaconUrl, HashMap postParams, boolean usePost) {
		super();
		this.context = context;
		this.networkKey = networkKey;
		this.adId = adId;
		this.requestType = requestType;
		this.extraParam = extraParam;
		this.appId = appId;
		this.beaconUrl = beaconUrl;
		this.postParams = postParams;
		this.usePost = usePost;
		idfa = AdvertisingIdCache.getIdfa(this.context);
		resultCode = AdConfig.DEFAULT_RESULT_CODE;
	}

	@Override
	public void run() {
		// With no network, neither request is sent.
		if (HttpClient.isNetworkAvailable(context)) {
			String user_agent = DeviceInfo.getUserAgent(context);
			HttpClient.HttpResponse resp;
			AdLogger alog = AdLogger.getInstance(context);
			// Type 0 sends a plain beacon; any other value sends the extra-parameter variant.
			if (requestType == 0) {
				// beacon request
				resp = HttpClient.sendBeacon(networkKey, adId, alog, user_agent, idfa, appId);
			} else {
				// beacon request(EXTRA)
				resp = HttpClient.sendBeaconWithExtra(networkKey, adId, alog, user_agent, idfa, extraParam, appId);
			}
			// An HTTP 200 leaves the default result code in place.
			if(resp.statusCode != HttpURLConnection.HTTP_OK) {
				// ビーコンのエラーコードをセット
				resultCode = resp.statusCode;
			}
			// The second request runs only for a non-empty URL, and its status is only logged,
			// never stored in resultCode.
			if (!TextUtils.isEmpty(beaconUrl)) {
				if (usePost) {
					// POST
					resp = HttpClient.post(beaconUrl, alog, user_agent, null, postParams, "", false);
				} else {
					// GET
					resp = HttpClient.get(beaconUrl, alog, user_agent, false);
				}
				alog.debug(AdConfig.LOG_TAG, "beacon return_code="+resp.statusCode+", type="+(usePost ? "POST" : "GET"));
			}
		} else {
			// ネットワークが無い
			resultCode = AdConfig.NOT_CONNECTED_CODE;
		}
	}

}
