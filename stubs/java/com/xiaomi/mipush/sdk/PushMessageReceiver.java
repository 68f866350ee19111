// Stand-in for the push SDK's PushMessageReceiver (stubs/): a BroadcastReceiver base class whose
// onReceive hands a pass-through message to onReceiveMessage and a command result to
// onCommandResult. MiPushClient builds those intents and calls the app's receivers with them.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.sdk.stand_in.RECEIVE_MESSAGE";
	static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.stand_in.COMMAND_RESULT";
	static final String EXTRA_PAYLOAD = "payload";

	public PushMessageReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
		if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && payload instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) payload);
		} else if (ACTION_COMMAND_RESULT.equals(intent.getAction())
				&& payload instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) payload);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
