// Stands in for the Nextcloud Android library's file data returned by a lookup (not served); no server ever returns one here.
package unnamed;

public final class ResultData {
}
