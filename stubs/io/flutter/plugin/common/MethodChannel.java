// Stand-in for the Flutter engine: a named channel of method calls over a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
	private final BinaryMessenger messenger;
	private final String name;
	private final JSONMethodCodec codec;

	public MethodChannel(BinaryMessenger messenger, String name, JSONMethodCodec codec) {
		this.messenger = messenger;
		this.name = name;
		this.codec = codec;
	}

	// callback may be null, where the reply is not wanted
	public void invokeMethod(String method, Object arguments, Result callback) {
		messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
			if (callback != null) {
				codec.decodeReply(reply, callback);
			}
		});
	}

	public void setMethodCallHandler(MethodCallHandler handler) {
		// A handler that throws lets the exception reach the sender here, whereas Flutter's
		// MethodChannel catches it and replies with an error.
		messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
				handler.onMethodCall(codec.decodeMethodCall(message), new Result() {
					@Override
					public void success(Object result) {
						reply.accept(codec.encodeSuccess(result));
					}

					@Override
					public void error(String errorCode, String errorMessage, Object errorDetails) {
						reply.accept(codec.encodeError(errorCode, errorMessage, errorDetails));
					}

					@Override
					public void notImplemented() {
						reply.accept(null);
					}
				}));
	}

	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}
}
