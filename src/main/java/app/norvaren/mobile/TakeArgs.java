/*
 * Arguments of takeIncoming: size limits for a viewed file and for each shared file.
 */
package app.norvaren.mobile;

public final class TakeArgs {
  private long viewLimit;
  private long shareLimit;

  public long getViewLimit() {
    return viewLimit;
  }

  public long getShareLimit() {
    return shareLimit;
  }
}
