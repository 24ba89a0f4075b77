/*
 * Checked exception for token errors, holding a message and optionally its cause.
 */
package app.token.util;

/**
 * 令牌异常类
 *
 */
@SuppressWarnings("serial")
public class TokenException extends Exception {
	
	public TokenException(String detailMessage){
		super(detailMessage);
	}
	
	public TokenException(String detailMessage, Throwable e){
		super(detailMessage, e);
	}

}
