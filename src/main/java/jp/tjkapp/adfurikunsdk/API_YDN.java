/*
 * Fetches ad content for one spot with an HTTP GET and reports the outcome only through the result
 * code and content of the passed ContentResult. getContent runs checkParams first, which validates
 * the campaign type and user agent and stores spot_id in the spotId field. buildUrl then reads
 * that field, so the two must run in that order on the same instance.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class API_YDN extends API_Base {

	private String spotId;

	@Override
	public void getContent(AdContentLoader.ContentResult data, String sdkVersion, String sdk_ver_no, String parameter, API_Base.ApiControlParam param, AdLogger logger, int req_status) {

		// Any exception, including an encoding failure in buildUrl or a failed request, falls into
		// the catch and gives -7, so every call leaves a result code.
		try {
			int check_params = checkParams(parameter, param, req_status);
			if (check_params != 0) {
				data.resultCode = check_params;
				return;
			}

			String requestUrl = buildUrl(param, req_status);
			HttpClient.HttpResponse response = HttpClient.get(requestUrl, logger, param.userAgent, false);

			switch (response.statusCode) {

				case HttpURLConnection.HTTP_OK:
					// The body is trimmed before the emptiness test, so a 200 reply holding only
					// whitespace gives -7 instead of 0.
					String body = response.body.trim();
					if (!TextUtils.isEmpty(body)) {
						data.content = body;
						data.resultCode = 0;
					} else {
						data.resultCode = -7;
					}
					break;

				case HttpURLConnection.HTTP_NO_CONTENT:
					data.resultCode = -4;

					break;

				default:
					data.resultCode = -7;
					break;
			}

		} catch (Exception e) {
			data.resultCode = -7;
		}
	}


	private int checkParams(String parameter, API_Base.ApiControlParam param, int req_status) {

		int campType = BannerConfig.categoryOf(req_status);

		// 対応するキャンペーンタイプは0と1のみ
		if ((campType != 0) && (campType != 1)) {
			return -2;

		} else if (TextUtils.isEmpty(param.userAgent)) {
			return -7;
		}

		// The value is kept in a field rather than returned so buildUrl can read it; the field
		// holds whatever the last check found.
		spotId = getParamValue(parameter, "spot_id");
		if (TextUtils.isEmpty(spotId)) {
			return -7;
		}

		return 0;
	}

	private String buildUrl(API_Base.ApiControlParam param, int req_status) throws UnsupportedEncodingException {

		StringBuilder builder = new StringBuilder();
		builder.append("http://mobileappads.yahoo.co.jp/applipromotion/v1/AdService");
		builder.append("?spotId=").append(spotId);
		// Only the user agent is URL-encoded; spotId is appended exactly as taken from the
		// parameter string.
		builder.append("&userAgent=").append(URLEncoder.encode(param.userAgent, "UTF-8"));

		return builder.toString();
	}

}
