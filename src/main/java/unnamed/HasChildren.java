package unnamed;

/**
 * A TreeNode with children
 */
public interface HasChildren extends TreeNode {
  /**
   * Gets the children
   *
   * @return the children
   */
  TreeNode[] getChildren();
}
