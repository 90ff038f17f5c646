// Stand-in for the Flutter engine: one end of the message pipe between the platform and a Dart
// isolate. A message sent on one end goes to the handler set for its channel on the other end.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class BinaryMessenger {
	private final Map<String, BiConsumer<String, Consumer<String>>> handlers = new HashMap<>();
	private BinaryMessenger other;
	private boolean closed;

	public BinaryMessenger() {
	}

	// The other end of a pipe whose first end is given
	public BinaryMessenger(BinaryMessenger other) {
		this.other = other;
		other.other = this;
	}

	// The reply is null where the other end has no handler for the channel; once the pipe is
	// closed nothing is delivered and no reply comes.
	public void send(String channel, String message, Consumer<String> reply) {
		if (closed) {
			return;
		}
		BiConsumer<String, Consumer<String>> handler = other.handlers.get(channel);
		if (handler == null) {
			reply.accept(null);
		} else {
			handler.accept(message, reply);
		}
	}

	public void setMessageHandler(String channel, BiConsumer<String, Consumer<String>> handler) {
		handlers.put(channel, handler);
	}

	public void close() {
		closed = true;
		other.closed = true;
	}
}
