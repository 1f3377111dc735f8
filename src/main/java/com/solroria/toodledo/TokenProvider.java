package com.solroria.toodledo;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;

/** A provider for an authorization token. */
public interface TokenProvider {

	/** Returns the current authorization token. */
	String getAuthToken() throws AuthenticatorException, OperationCanceledException, ToodledoException, IOException;

	/** Invalidates the current authorization token. */
	void invalidateToken();
}
