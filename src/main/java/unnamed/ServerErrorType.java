/*
 * Names three kinds of server-side failure as enum constants.
 */
package unnamed;

public enum ServerErrorType {
   BAD_CONFIG,
   UNAVAILABLE,
   TOO_MANY_REQUESTS;
}
