package unnamed;

public class LayoutRow {
}
