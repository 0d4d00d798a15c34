package unnamed;

// Held by the sync controller; nothing in the app reads it yet
public final class SyncSettings {
}
