package unnamed;

/**
 * Told when a pie menu item is tapped or long-pressed, with the item's centre in the menu view.
 */
public abstract interface PieItemListener
{
  public abstract void onItemClick(PieItem item, float x, float y);
  
  public abstract void onItemLongPress(PieItem item, float x, float y);
}
