// Stand-in for the push SDK's MiPushMessage: a pass-through message handed to the app's
// PushMessageReceiver (stubs/). See MiPushClient.deliverMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;

	MiPushMessage(String content) {
		this.content = content;
	}

	/** The message text as handed to MiPushClient.deliverMessage. */
	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + "}";
	}
}
