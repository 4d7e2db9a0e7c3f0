/*
 * Stand-in for the Tauri host's Invoke: one command call with its JSON arguments. a parses them,
 * b rejects, c and d resolve; await lets the caller wait for the outcome.
 */
package app.tauri.plugin;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Invoke {
  private final String args;
  private final CountDownLatch done = new CountDownLatch(1);
  public volatile JSObject data;
  public volatile String error;
  public volatile String code;

  public Invoke(String args) {
    this.args = args;
  }

  /** Fills the fields of a new instance of the given class from the same-named JSON values. */
  public Object a(Class<?> type) {
    try {
      JSONObject json = new JSONObject(args);
      Object target = type.getDeclaredConstructor().newInstance();
      for (Field field : type.getDeclaredFields()) {
        String name = field.getName();
        if (!json.has(name) || json.isNull(name)) continue;
        Class<?> kind = field.getType();
        Object value;
        if (kind == long.class) {
          value = json.getLong(name);
        } else if (kind == int.class) {
          value = json.getInt(name);
        } else if (kind == boolean.class) {
          value = json.getBoolean(name);
        } else {
          value = json.getString(name);
        }
        field.setAccessible(true);
        field.set(target, value);
      }
      return target;
    } catch (Exception e) {
      throw new IllegalArgumentException("bad arguments " + args, e);
    }
  }

  public void b(String message, String code) {
    this.error = message != null ? message : "error";
    this.code = code;
    done.countDown();
  }

  public void c() {
    d(new JSObject());
  }

  public void d(JSObject data) {
    this.data = data;
    done.countDown();
  }

  /** Waits up to ten seconds for the outcome and returns this call. */
  public Invoke await() throws InterruptedException {
    done.await(10, TimeUnit.SECONDS);
    return this;
  }

  @Override
  public String toString() {
    if (error != null) return "reject " + (code != null ? code + " " : "") + error;
    return data != null ? "resolve " + data : "pending";
  }
}
