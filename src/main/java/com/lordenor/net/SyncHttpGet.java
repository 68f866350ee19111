/*
 * Subclass of BaseRequest that adds only a serialization version id.
 */
package com.lordenor.net;

import com.lordenor.common.http.BaseRequest;

public class SyncHttpGet extends BaseRequest {

	private static final long serialVersionUID = -7690078845843324399L;

}
