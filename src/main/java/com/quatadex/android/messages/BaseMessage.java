/*
 * The base of messages for the server; it holds their protocol message type, fixed at
 * construction.
 */
package com.quatadex.android.messages;

import com.quatadex.android.util.Protocol;

public abstract class BaseMessage {

	protected final Protocol.MC.MessageType type;

	protected BaseMessage(Protocol.MC.MessageType type) {
		this.type = type;
	}

	public Protocol.MC.MessageType getType() {
		return type;
	}
}
