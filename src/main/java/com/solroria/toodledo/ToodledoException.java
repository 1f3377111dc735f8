package com.solroria.toodledo;

/** An error reported by Toodledo, with its error code and description. */
public final class ToodledoException extends Exception {
	public int errorCode;
	public String errorDesc;

	public ToodledoException(int errorCode, String errorDesc) {
		// The message is fixed here; for example, (4, "Bad id") gives "Error code 4 / Bad id".
		// Later changes to the fields do not update it.
		super("Error code " + errorCode + " / " + errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
}
