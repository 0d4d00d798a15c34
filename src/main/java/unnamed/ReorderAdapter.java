package unnamed;

public class ReorderAdapter {
}
