/*
 * Arguments of the SAF commands that take a path in the tree, and open's mode.
 */
package app.norvaren.mobile;

public final class PathArgs {
  private String path;
  private String mode;

  public String getPath() {
    return path;
  }

  public String getMode() {
    return mode;
  }
}
