package unnamed;

/**
 * The store held by the audio session; nothing reads from it yet.
 */
public final class SessionStore {
}
