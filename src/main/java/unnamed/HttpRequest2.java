/*
 * Immutable value describing one HTTP request: URL, method, headers, optional body and a map of
 * tags. build() copies these fields into a new ka3 builder so a changed request can be derived
 * without touching this one. toString() renders a readable summary, for example
 * Request{method=GET, url=..., headers=[Accept:text/html]}.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest2 {
    public final qr2 url;
    public final String method;
    public final bp2 headers;
    public final ox4 body;
    public final Map tags;
    public g50 cached;

    public HttpRequest2(qr2 httpUrl, String method, bp2 headers, ox4 requestBody, Map tags) {
        // The getClass() calls throw NullPointerException at once when the URL or method is null;
        // headers, body and tags are stored without such a check.
        httpUrl.getClass();
        method.getClass();
        this.url = httpUrl;
        this.method = method;
        this.headers = headers;
        this.body = requestBody;
        this.tags = tags;
    }

    public final ka3 build() {
        ka3 builder = new ka3(false);
        builder.f = new LinkedHashMap();
        builder.b = this.url;
        builder.c = this.method;
        builder.e = this.body;
        Map tags = this.tags;
        // Tags are copied into a new LinkedHashMap, so later changes on the builder do not reach
        // this request's tags.
        builder.f = tags.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(tags);
        builder.d = this.headers.f();
        return builder;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Request{method=");
        sb.append(this.method);
        sb.append(", url=");
        sb.append(this.url);
        bp2 headers = this.headers;
        // The headers section is written only when at least one header exists; for example, two
        // headers give ", headers=[A:1, B:2]".
        if (headers.size() != 0) {
            sb.append(", headers=[");
            int index = 0;
            for (Object entry : headers) {
                int nextIndex = index + 1;
                if (index < 0) {
                    ol0.e();
                    throw null;
                }
                ii4 pair = (ii4) entry;
                String name = (String) pair.a;
                String value = (String) pair.b;
                // A separator goes before every pair except the first.
                if (index > 0) {
                    sb.append(", ");
                }
                sb.append(name);
                sb.append(':');
                sb.append(value);
                index = nextIndex;
            }
            sb.append(']');
        }
        Map tags = this.tags;
        // Tags are appended using the map's own toString, and only when the map is non-empty.
        if (!tags.isEmpty()) {
            sb.append(", tags=");
            sb.append(tags);
        }
        sb.append('}');
        return sb.toString();
    }
}
