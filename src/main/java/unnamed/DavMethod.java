/*
 * Six HTTP and WebDAV request methods, as distinct enum constants.
 */
package unnamed;

public enum DavMethod {
    PROPFIND,
    MKCOL,
    PUT,
    DELETE,
    MOVE,
    GET
}
