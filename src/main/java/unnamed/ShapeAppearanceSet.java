/*
 * Mutable holder for a shape's four corner treatments, four corner sizes and four edge treatments,
 * which build turns into a ShapeAppearance. The no-argument constructor fills in defaults, while
 * the int constructor leaves every field null.
 */
package unnamed;

public final class ShapeAppearanceSet {

  public PathMotion topLeftCorner;
  public PathMotion topRightCorner;
  public PathMotion bottomRightCorner;
  public PathMotion bottomLeftCorner;

  public SizeResolver topLeftCornerSize;
  public SizeResolver topRightCornerSize;
  public SizeResolver bottomRightCornerSize;
  public SizeResolver bottomLeftCornerSize;

  public EdgeShape topEdge;
  public EdgeShape rightEdge;
  public EdgeShape bottomEdge;
  public EdgeShape leftEdge;

  /**
   * Constructs a default shape appearance.
   */
  public ShapeAppearanceSet() {
    // Defaults: each corner gets its own ArcPathMotion, each corner size a FixedPixelSize of 0,
    // and each edge an EdgeShape(0).
    topLeftCorner = new ArcPathMotion();
    topRightCorner = new ArcPathMotion();
    bottomRightCorner = new ArcPathMotion();
    bottomLeftCorner = new ArcPathMotion();

    topLeftCornerSize = new FixedPixelSize( 0.0F );
    topRightCornerSize = new FixedPixelSize( 0.0F );
    bottomRightCornerSize = new FixedPixelSize( 0.0F );
    bottomLeftCornerSize = new FixedPixelSize( 0.0F );

    topEdge = new EdgeShape( 0 );
    rightEdge = new EdgeShape( 0 );
    bottomEdge = new EdgeShape( 0 );
    leftEdge = new EdgeShape( 0 );
  }

  public ShapeAppearance build(){
    // The built object receives the same instances held here rather than copies, so changing one
    // of those objects later also affects it; a set made with the int constructor passes nulls.
    ShapeAppearance shapeAppearance = new ShapeAppearance( 0 );

    shapeAppearance.topLeftCorner = topLeftCorner;
    shapeAppearance.topRightCorner = topRightCorner;
    shapeAppearance.bottomRightCorner = bottomRightCorner;
    shapeAppearance.bottomLeftCorner = bottomLeftCorner;

    shapeAppearance.topLeftCornerSize = topLeftCornerSize;
    shapeAppearance.topRightCornerSize = topRightCornerSize;
    shapeAppearance.bottomRightCornerSize = bottomRightCornerSize;
    shapeAppearance.bottomLeftCornerSize = bottomLeftCornerSize;

    shapeAppearance.topEdge = topEdge;
    shapeAppearance.rightEdge = rightEdge;
    shapeAppearance.bottomEdge = bottomEdge;
    shapeAppearance.leftEdge = leftEdge;

    return shapeAppearance;
  }

  /**
   * Constructs a set with no values assigned.
   */
  public ShapeAppearanceSet(int ignored) {
  }
}
