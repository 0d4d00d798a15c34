package unnamed;

public class ChordPlacement {
}
