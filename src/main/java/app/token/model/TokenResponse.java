/*
 * One reply of the token server with every field as text; TokenXmlHandler fills it and activation
 * reads it.
 */
package app.token.model;

/**
 * 令牌服务器的响应
 */
public class TokenResponse {
	public String sn;
	public String seed;
	public String otp;
	public String initTime;
	public String expiredTime;
	public String msg;
	public String serverTime;
	public String data;
	public String key;
	public String privateKey;
	public String errorCode;
}
