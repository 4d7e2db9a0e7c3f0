/*
 * Opens a descriptor for the given argument through the plugin's withResolvedPath with a
 * ResolvedOpenFunction. It returns the detached raw fd in a JSObject under "fd", and a null
 * descriptor becomes Missing.
 */
package app.norvaren.mobile;

import android.os.ParcelFileDescriptor;

import app.tauri.plugin.JSObject;

import unnamed.ArgFunction;
import unnamed.ResolvedOpenFunction;

public final class SafOpenFdFunction implements ArgFunction {
  public final TalunSafPlugin plugin;

  public SafOpenFdFunction(TalunSafPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public final Object apply(Object documentIdObj) {
    try {
      String documentId = (String) documentIdObj;
      TalunSafPlugin plugin = this.plugin;
      JSObject result;

      // PFD 열기 시도 및 결과 받기
      ParcelFileDescriptor pfd = (ParcelFileDescriptor) plugin.withResolvedPath(
          new ResolvedOpenFunction(plugin, 0),
          documentId
      );

      if (pfd != null) {
        // 성공 시 FD 반환
        result = new JSObject();
        // detachFd hands ownership of the descriptor to the caller, so dropping the
        // ParcelFileDescriptor does not close it.
        result.put("fd", pfd.detachFd());
        return result;
      } else {
        // PFD를 찾을 수 없을 때 예외 발생
        throw new Missing(documentId, 0);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // 검사 예외를 선언 없이 다시 던진다.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
