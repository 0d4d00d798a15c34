package unnamed;

/**
 * Receives drag and move events for a pie item, with point coordinates.
 */
public abstract interface PieItemListener
{
  public abstract void onPointDrag(PieItem item, float x, float y);
  
  public abstract void onPointMove(PieItem item, float x, float y);
}
