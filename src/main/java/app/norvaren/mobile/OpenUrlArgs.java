/*
 * Arguments of openUrl.
 */
package app.norvaren.mobile;

public final class OpenUrlArgs {
  private String url;

  public String getUrl() {
    return url;
  }
}
