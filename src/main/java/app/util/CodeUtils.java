/*
 * Two static helpers: a test for blank strings and a direct hand-off to
 * SecureTokenGenerator.generate.
 */
package app.util;

import app.token.SecureTokenGenerator;
import app.token.error.TokenException;

public class CodeUtils {

	public static boolean isBlank(String s) {
		// Because of trim, a string of only whitespace such as " " counts as blank too.
		return s == null || s.trim().length() == 0;
	}

	public static String generate(long sequence, String seed, String startDate) throws TokenException {
		return SecureTokenGenerator.generate(sequence, seed, startDate);
	}
}
