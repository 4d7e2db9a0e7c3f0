/*
 * Arguments of openTree: the tree URI that the folder picker returned.
 */
package app.norvaren.mobile;

public final class TreeArgs {
  private String tree;

  public String getTree() {
    return tree;
  }
}
