/*
 * Runs a ResultSupplier and reports its outcome on the given Invoke. A null result goes to c(),
 * and any other result, cast to JSObject, goes to d(). Exceptions go to b() with a message and an
 * error code.
 */
package app.norvaren.mobile;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.io.FileNotFoundException;

import unnamed.ResultSupplier;

public final class InvokeRunnable implements Runnable {
  public final ResultSupplier task;
  public final Invoke invoke;

  public InvokeRunnable(ResultSupplier task, Invoke invoke) {
    this.task = task;
    this.invoke = invoke;
  }

  @Override
  public final void run() {
    try {
      // task.get()이 선언 없이 던지는 검사 예외를 catch 절에서 받기 위한 것
      if (false) {
        throw (Missing) null;
      }
      if (false) {
        throw (FileNotFoundException) null;
      }
      if (false) {
        throw (Exists) null;
      }
      JSObject result = (JSObject) task.get();

      if (result == null) {
        invoke.c();
      } else {
        invoke.d(result);
      }
    } catch (Missing e) {
      invoke.b(e.getMessage(), "NOT_FOUND");
    } catch (FileNotFoundException e) {
      invoke.b(e.getMessage(), "NOT_FOUND");
    } catch (Exists e) {
      invoke.b(e.getMessage(), "EXISTS");
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg == null) {
        msg = e.toString();
      }
      invoke.b(msg, null);
    }
  }
}
