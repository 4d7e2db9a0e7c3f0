/*
 * A path or document that is not there; InvokeRunnable reports it as NOT_FOUND.
 */
package app.norvaren.mobile;

public final class Missing extends Exception {
  public Missing(String path) {
    super(path);
  }

  public Missing(String path, int unused) {
    this(path);
  }
}
