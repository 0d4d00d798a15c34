package unnamed;

/**
 * A callback receiving a result.
 */
public interface ResultListener {
    /**
     * Called with the request and result codes and the resulting Song.
     */
    void onResult(int requestCode, int resultCode, Song  value);
}
