/*
 * Arguments of openFile: the file's path and an optional mime type.
 */
package app.norvaren.mobile;

public final class OpenFileArgs {
  private String path;
  private String mime;

  public String getPath() {
    return path;
  }

  public String getMime() {
    return mime;
  }
}
