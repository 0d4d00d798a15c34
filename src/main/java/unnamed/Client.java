/*
 * Holds a connected follower's announced name and the host address its socket came from.
 */
package unnamed;

// A follower connected to this leader, by the name it announced
public final class Client {
    public final String name;
    public final String address;

    public Client(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
