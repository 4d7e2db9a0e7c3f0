/*
 * Arguments of create: the folder's path, the new name, and whether it is a folder.
 */
package app.norvaren.mobile;

public final class CreateArgs {
  private String dir;
  private String name;
  private boolean directory;

  public String getDir() {
    return dir;
  }

  public String getName() {
    return name;
  }

  public boolean getDirectory() {
    return directory;
  }
}
