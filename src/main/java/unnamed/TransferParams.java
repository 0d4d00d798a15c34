/*
 * Plain mutable fields with no behaviour: the same set as TransferRequest, without name and
 * replace.
 */
package unnamed;

/**
 * The part of a TransferRequest an export task carries out: target folder and parent, storage,
 * file type, and whether to make a new file or overwrite under a new name.
 */
public final class TransferParams {
    public String folderId;
    public ExportTarget sourceType;
    public boolean createNew;
    public String mimeType;
    public boolean overwrite;
    public String parentId;
    public String newName;
}
