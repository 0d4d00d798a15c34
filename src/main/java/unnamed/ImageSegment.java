package unnamed;

public class ImageSegment extends TextSegment {
}
