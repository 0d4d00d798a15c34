package unnamed;

public class ChildSection {
}
