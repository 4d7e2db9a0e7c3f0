/*
 * Arguments of move: the entry's path and its new path.
 */
package app.norvaren.mobile;

public final class MoveArgs {
  private String from;
  private String to;

  public String getFrom() {
    return from;
  }

  public String getTo() {
    return to;
  }
}
