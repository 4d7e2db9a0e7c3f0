/*
 * Arguments of pickFiles: the size limit for each picked file (0 or less for none).
 */
package app.norvaren.mobile;

public final class PickArgs {
  private long limit;

  public long getLimit() {
    return limit;
  }
}
