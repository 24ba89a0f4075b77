/*
 * Confirms a phone-number binding with the server. The phone, the received code and the activity's
 * account name are signed, sent as query parameters of a GET, and the JSON reply is parsed. A
 * status of 0000 records the binding in the PHONE_BIND preferences and moves from the login screen
 * to the OTP screen. Any other status, or a reply that cannot be parsed, is shown to the user as a
 * message.
 */
package app.otp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import api.client.http.util.CodeUtils;

import app.resource.ServerConfig;

import otp.yb.LoginActivity;
import otp.yb.ShowotpActivity;

public class BindPhoneTask implements Runnable {
	public final LoginActivity activity;
	public final String phone;
	public final String code;

	public BindPhoneTask(LoginActivity activity, String phone, String code) {
		this.activity = activity;
		this.phone = phone;
		this.code = code;
	}

	@Override
	public void run() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", this.phone);
		params.put("code", this.code);
		params.put("sn", this.activity.accountName);

		// The signature is computed over the same three values that are placed in the query
		// string, so the URL parameters must stay in step with the map.
		String sign = CodeUtils.sign(params);

		String bindUrl = ServerConfig.SMS_CHECK_URL;
		String str = String.format("%s?phoneNo=%s&code=%s&sn=%s&sign=%s",
				bindUrl, this.phone, this.code, this.activity.accountName, sign);
		HttpGet get = new HttpGet(str);

		String body = CodeUtils.request(get);

		// the full request URL carries the verification code, so only the endpoint is logged
		Log.d("ts-http", bindUrl);
		Log.d("ts-http", body);

		try {
			JSONObject json = new JSONObject(body);

			if ("0000".equals(json.getString("status"))) {
				SharedPreferences.Editor editor = this.activity
						.getSharedPreferences("PHONE_BIND", Context.MODE_PRIVATE).edit();
				editor.putBoolean("IS_BIND", true);
				editor.putString("BIND_PHONE", this.phone);
				editor.commit();
				Intent intent = new Intent(this.activity, ShowotpActivity.class);
				this.activity.startActivity(intent);
				this.activity.finish();
			} else {
				LoginActivity.showMessage(this.activity,
						json.getString("message"));
			}
		} catch (JSONException e) {
			LoginActivity.showMessage(this.activity, e.getMessage());
		}
	}
}
