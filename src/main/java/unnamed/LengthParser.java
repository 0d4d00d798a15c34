package unnamed;

public class LengthParser {
}
