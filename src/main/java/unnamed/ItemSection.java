package unnamed;

public class ItemSection {
}
