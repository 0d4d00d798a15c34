/*
 * Value holder with final fields that pairs an asset handle with its raw bytes and a flag saying
 * whether those bytes are compressed.
 */
package unnamed;

public final class ContentEntry {
    public final AssetHandle handle;
    public final byte[] bytes;
    public final boolean isCompressed;

    public ContentEntry(AssetHandle assetHandle, byte[] data, boolean compressed) {
        this.handle = assetHandle;
        this.bytes = data;
        this.isCompressed = compressed;
    }
}
