/*
 * Abstract callback that receives one untyped result through onResult.
 */
package unnamed;

public abstract class ResultCallback4 {
    public abstract void onResult(Object result);
}
