package unnamed;

public class Directive {
}
