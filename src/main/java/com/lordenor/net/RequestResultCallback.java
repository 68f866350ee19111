/*
 * Declares the two outcomes of a request: a result object or an exception.
 */
package com.lordenor.net;

public  interface RequestResultCallback {
	void onSuccess(Object t);

	void onFail(Exception e);
}
