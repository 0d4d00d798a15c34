package unnamed;

public class StampInfo {
}
