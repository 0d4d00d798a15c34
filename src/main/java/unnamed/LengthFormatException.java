package unnamed;

public class LengthFormatException extends Exception {
}
