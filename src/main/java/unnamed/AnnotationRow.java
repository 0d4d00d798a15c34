package unnamed;

public class AnnotationRow {
}
