/*
 * Checked exception carrying a message and an optional cause when token generation fails.
 */
package app.token.error;

public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
