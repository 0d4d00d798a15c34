/*
 * Loads a JsonResult from an untyped argument and lets interruption, execution and JSON parsing
 * failures escape as checked exceptions.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public interface JsonLoader {
    JsonResult load(Object obj) throws InterruptedException, ExecutionException, JSONException;
}
