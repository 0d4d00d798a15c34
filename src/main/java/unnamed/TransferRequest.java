/*
 * A plain mutable holder with no validation or defaults beyond Java's own. It has every field of
 * TransferParams, plus name and replace.
 */
package unnamed;

/**
 * Where and how an export is to be saved, as chosen by the user: the target folder (and its
 * parent) on the chosen storage, the file's type, and whether a new file is made, an existing one
 * is overwritten, or the file is replaced under a new name.
 */
public final class TransferRequest {
    public String folderId;
    public ExportTarget sourceType;
    public boolean createNew;
    public String mimeType;
    public boolean overwrite;
    public String parentId;
    public String newName;
    public String name;
    public boolean replace;
}
