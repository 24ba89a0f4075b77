package app.token.cipher;

import app.token.crypto.AesTables;

/**
 * AesTables under the names that SecureTokenGenerator uses; the arrays are AesTables' own.
 */
public class CipherCore extends AesTables {

	/**
	 * The same array objects as in AesTables, taken at class load, so writes through either name
	 * show in both.
	 */
	public static int[] input = inputBuf;
	public static int[] roundKeys = keyExpansion;
	public static int[] word = wordBuf;
	public static int[] sbox = sBox;
	public static int[] roundConstants = rcon;

	public static byte[] toBytes(String hex) {
		return hexToBytes(hex);
	}
}
