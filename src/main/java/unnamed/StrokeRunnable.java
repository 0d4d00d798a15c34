package unnamed;

public class StrokeRunnable {
}
