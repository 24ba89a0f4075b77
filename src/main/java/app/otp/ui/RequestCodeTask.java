/*
 * Asks the server to send a verification code to a phone number. The phone and account name are
 * signed, sent as GET query parameters, and the JSON reply is parsed. On status 0000, the server's
 * countdown value is stored on the activity and message 2 is posted to its uiHandler. Otherwise
 * the server's message, or the JSON error, is shown.
 */
package app.otp.ui;

import android.util.Log;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import api.client.http.util.CodeUtils;

import app.resource.ServerConfig;

import otp.yb.LoginActivity;

public class RequestCodeTask implements Runnable {
	public final LoginActivity activity; 
	public final String phone;

	public RequestCodeTask(LoginActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void run() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", this.phone);
		params.put("sn", this.activity.accountName);

		// Only phoneNo and sn are signed, matching the query string; the sign value itself is not
		// part of the map.
		String sign = CodeUtils.sign(params);

		String codeUrl = ServerConfig.SMS_CODE_URL;
		String str = String.format("%s?phoneNo=%s&sn=%s&sign=%s", codeUrl,
				this.phone, this.activity.accountName, sign);
		HttpGet get = new HttpGet(str);

		String body = CodeUtils.request(get);

		Log.d("ts-http", str);
		Log.d("ts-http", body);

		try {
			JSONObject json = new JSONObject(body);

			if ("0000".equals(json.getString("status"))) {
				this.activity.countdown = Integer.valueOf(json
						.getString("countdown"));
				this.activity.uiHandler.sendEmptyMessage(2);
			} else {
				LoginActivity.showMessage(this.activity,
						json.getString("message"));
			}
		} catch (JSONException e) {
			LoginActivity.showMessage(this.activity, e.getMessage());
		}
	}
}
