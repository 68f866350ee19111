// Stand-in for the push SDK's MiPushCommandMessage: the result of a command such as "register"
// (stubs/). For register: result code 0 and the registration id as the only argument.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final long resultCode;
	private final ArrayList<String> commandArguments;

	MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
		this.command = command;
		this.resultCode = resultCode;
		this.commandArguments = new ArrayList<String>(commandArguments);
	}

	public String getCommand() {
		return command;
	}

	/** ErrorCode.SUCCESS (0) on success. */
	public long getResultCode() {
		return resultCode;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode
				+ ", arguments=" + commandArguments + "}";
	}
}
