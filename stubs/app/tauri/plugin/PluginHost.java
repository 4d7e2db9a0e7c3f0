/*
 * Stand-in for the part of the Tauri host that this project needs: it calls a registered
 * plug-in's @Command method by name with JSON arguments, and hands the result of an activity
 * started by Plugin.e to the plug-in's @ActivityCallback method of the given name.
 */
package app.tauri.plugin;

import android.content.Intent;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.IntentResult;

public final class PluginHost {
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();
  private final Map<Integer, Object[]> waiting = new HashMap<>();
  private int nextRequest = 1;

  public void register(String name, Plugin plugin) {
    plugin.host = this;
    plugins.put(name, plugin);
  }

  /** Calls a command as the web layer would; the returned Invoke carries its outcome. */
  public Invoke run(String plugin, String command, String args) {
    Invoke invoke = new Invoke(args);
    try {
      Plugin target = plugins.get(plugin);
      Method method = target.getClass().getMethod(command, Invoke.class);
      if (!method.isAnnotationPresent(Command.class)) throw new NoSuchMethodException(command);
      method.invoke(target, invoke);
    } catch (InvocationTargetException e) {
      invoke.b(String.valueOf(e.getCause()), null);
    } catch (Exception e) {
      invoke.b("no command " + plugin + " " + command, null);
    }
    return invoke;
  }

  synchronized int await(Plugin plugin, Invoke invoke, String callbackName) {
    waiting.put(nextRequest, new Object[] { plugin, invoke, callbackName });
    return nextRequest++;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Object[] call;
    synchronized (this) {
      call = waiting.remove(requestCode);
    }
    if (call == null) return;
    try {
      Method method = call[0].getClass()
          .getDeclaredMethod((String) call[2], Invoke.class, IntentResult.class);
      if (!method.isAnnotationPresent(ActivityCallback.class)) {
        throw new NoSuchMethodException((String) call[2]);
      }
      method.setAccessible(true);
      method.invoke(call[0], call[1], new IntentResult(resultCode, data));
    } catch (Exception e) {
      ((Invoke) call[1]).b(e.toString(), null);
    }
  }
}
