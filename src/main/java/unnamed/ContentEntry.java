package unnamed;

/**
 * Pairs an asset handle with its bytes and a flag telling whether those bytes are compressed.
 */
public final class ContentEntry {
    public final AssetHandle handle;
    public final byte[] bytes;
    public final boolean isCompressed;

    public ContentEntry(AssetHandle assetHandle, byte[] bArr, boolean z) {
        this.handle = assetHandle;
        this.bytes = bArr;
        this.isCompressed = z;
    }
}
