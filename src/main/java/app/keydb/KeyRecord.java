/*
 * Mutable record of one key, holding its seed, time, expiry, imei, serial number and otp, with a
 * toString that prints them for debugging.
 */
package app.keydb;

import static app.url.TextUtils.appendPair;

public class KeyRecord{

	/**
	 * otp is not among the columns KeyDao reads or writes, so it is never persisted.
	 */
	public String	otp;
	public String	seed;
	
	public long		time;
	public long		expired;

	public String	imei;
	public String	serialNumber;
	
	@Override
	public String toString() {
		StringBuilder builder=new StringBuilder();
		builder.append("DkBase [id=").append(0).append(", otp=").append(otp)
				.append(", seed=").append(seed).append(", time=").append(time)
				.append(", expired=").append(expired)
				.append(", imei=").append(imei).append(", sn=");
		return appendPair(builder,serialNumber,"]").toString();
	}

}
