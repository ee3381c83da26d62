// Stand-in for Flutter's MethodCall (the Flutter engine is a host program, not served): a method
// name and its arguments, read by key when they are a map.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) {
      return null;
    }
    if (arguments instanceof Map) {
      return (T) ((Map<?, ?>) arguments).get(key);
    }
    // Unlike Flutter, JSONObject arguments throw here.
    throw new ClassCastException("arguments are not a map: " + arguments.getClass());
  }
}
