/*
 * Callback pair for reporting integer progress and completion.
 */
package unnamed;

public abstract interface StatusCallback
{
  public abstract void onDone();
  
  public abstract void onProgress(int progress);
}
