package unnamed;

public class GroupIndex {
}
