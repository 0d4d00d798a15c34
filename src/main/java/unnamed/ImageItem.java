package unnamed;

public class ImageItem extends PositionedItem {
}
