// Stand-in for the Flutter engine: method calls and their replies as JSON text. A call is
// [method, arguments], a reply [result] or [code, message, details]; lists, arrays and maps
// arrive as JSONArray and JSONObject.
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONMethodCodec {
	public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

	private JSONMethodCodec() {
	}

	String encodeMethodCall(MethodCall call) {
		return new JSONArray().put(call.method).put(JSONObject.wrap(call.arguments)).toString();
	}

	MethodCall decodeMethodCall(String message) {
		JSONArray call = parse(message);
		return new MethodCall(call.optString(0), call.isNull(1) ? null : call.opt(1));
	}

	String encodeSuccess(Object result) {
		return new JSONArray().put(JSONObject.wrap(result)).toString();
	}

	String encodeError(String code, String message, Object details) {
		return new JSONArray().put(code).put(message).put(JSONObject.wrap(details)).toString();
	}

	void decodeReply(String reply, MethodChannel.Result result) {
		if (reply == null) {
			result.notImplemented();
			return;
		}
		JSONArray r = parse(reply);
		if (r.length() == 1) {
			result.success(r.isNull(0) ? null : r.opt(0));
		} else {
			result.error(r.optString(0), r.isNull(1) ? null : r.optString(1), r.isNull(2) ? null : r.opt(2));
		}
	}

	private static JSONArray parse(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid JSON message: " + text, e);
		}
	}
}
