/*
 * Stand-in for the Tauri host's JSObject: a JSON object whose put calls chain and throw no
 * checked exception.
 */
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  public JSObject put(String name, String value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, int value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, long value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, boolean value) {
    return put(name, (Object) value);
  }

  @Override
  public JSObject put(String name, Object value) {
    try {
      super.put(name, value);
      return this;
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
