// Stands in for an open Dropbox SDK upload connection (HttpRequestor.Uploader, not served); none is ever opened.
package unnamed;

public final class UploadConnection {
}
