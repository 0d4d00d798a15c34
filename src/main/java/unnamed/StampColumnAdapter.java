package unnamed;

public class StampColumnAdapter {
}
