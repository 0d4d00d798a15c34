package unnamed;

public class ListClickListener {
}
