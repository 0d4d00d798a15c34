/*
 * Turns a Throwable into an HttpResponse2 through its single method.
 */
package unnamed;

public interface ExceptionResponseMapper {
    HttpResponse2 toResponse(Throwable th);
}
