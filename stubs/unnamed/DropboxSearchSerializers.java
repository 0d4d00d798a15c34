// Stands in for the Dropbox SDK search serializers (not served); nothing is serialized without a connection.
package unnamed;

public final class DropboxSearchSerializers {
    public static final Object ARG = new Object();
    public static final Object RESULT = new Object();
}
