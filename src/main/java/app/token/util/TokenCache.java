/*
 * An empty class with no fields or methods.
 */
package app.token.util;

public class TokenCache {
}
