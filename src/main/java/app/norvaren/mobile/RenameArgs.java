/*
 * Arguments of rename: the entry's path and its new name.
 */
package app.norvaren.mobile;

public final class RenameArgs {
  private String path;
  private String name;

  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }
}
