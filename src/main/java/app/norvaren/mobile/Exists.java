/*
 * A name that is already taken; InvokeRunnable reports it as EXISTS.
 */
package app.norvaren.mobile;

public final class Exists extends Exception {
  public Exists(String name) {
    super(name);
  }
}
