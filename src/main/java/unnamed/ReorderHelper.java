package unnamed;

public class ReorderHelper {
}
