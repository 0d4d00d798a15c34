package unnamed;

public class AnnotationPopup {
}
