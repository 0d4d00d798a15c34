/*
 * Exposes an RxJava Observable through getSource.
 */
package unnamed;

import io.reactivex.Observable;

public interface Provider {
    Observable getSource();
}
