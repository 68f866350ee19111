// Stand-in for the push SDK's ErrorCode: result codes of command messages (stubs/).
package com.xiaomi.mipush.sdk;

public final class ErrorCode {

	public static final long SUCCESS = 0L;

	private ErrorCode() {
	}
}
