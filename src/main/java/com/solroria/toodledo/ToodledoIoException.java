package com.solroria.toodledo;

import java.io.IOException;

/** An IO exception that is related to a Toodledo request. */
public class ToodledoIoException extends IOException {

	public ToodledoIoException() {}
	public ToodledoIoException(String message) { super(message); }

	/**
	 * cause must not be null, since its message is read. The cause itself is kept for the stack
	 * trace.
	 */
	public ToodledoIoException(Throwable cause) { super(cause.getMessage()); initCause(cause); }
}
