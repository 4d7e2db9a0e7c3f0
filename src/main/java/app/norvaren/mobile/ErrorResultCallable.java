/*
 * Applies an ArgFunction to a path and turns failures into JSObject results instead of throwing,
 * so the caller always receives either the function's JSObject or an error object.
 */
package app.norvaren.mobile;

import app.tauri.plugin.JSObject;

import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

import unnamed.ArgFunction;

public final class ErrorResultCallable implements Callable {
  public final ArgFunction function;
  public final String path;

  public ErrorResultCallable(ArgFunction function, String path) {
    this.function = function;
    this.path = path;
  }

  @Override
  public final Object call() {
    JSObject errorObj;

    try {
      // function.apply()가 선언 없이 던지는 검사 예외를 catch 절에서 받기 위한 것
      if (false) {
        throw (Missing) null;
      }
      if (false) {
        throw (FileNotFoundException) null;
      }
      return function.apply(path);
    } catch (Missing e) {
      errorObj = new JSObject().put("code", "NOT_FOUND");
      String msg = e.getMessage();
      return errorObj.put("error", msg != null ? msg : path);
    } catch (FileNotFoundException e) {
      errorObj = new JSObject().put("code", "NOT_FOUND");
      String msg = e.getMessage();
      return errorObj.put("error", msg != null ? msg : path);
    } catch (Exception e) {
      errorObj = new JSObject();
      String msg = e.getMessage();
      return errorObj.put("error", msg != null ? msg : e.toString());
    }
  }
}
