package app.code;

import app.token.model.TokenResponse;

/**
 * Holds the response that TokenXmlHandler fills.
 */
public class CodeUtils {

	/**
	 * TokenXmlHandler writes it during a parse; activate reads it right after its own parse on the
	 * same thread.
	 */
	public static TokenResponse tokenResponse;
}
