/*
 * A ToodledoIoException saying that a reply looked like a hotspot login page instead of JSON, with
 * the parse error kept as cause.
 */
package com.solroria.toodledo;

public final class WifiLoginException extends ToodledoIoException {
	public WifiLoginException() {
	}

	public WifiLoginException(Throwable cause) {
		this("connection redirected to wifi hotspot logon page", cause);
	}

	private WifiLoginException(String detailMessage, Throwable cause) {
		super(detailMessage);
		initCause(cause);
	}
}
