/*
 * Hands each key event to the wrapped dialog's dispatchKeyEvent and reports that call's result as
 * whether the event was handled.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * Forwards key events to a delegate.
 *
 */
public final class KeyEventForwarder implements KeyDispatchHandler {
  public final AlertDialogInstance delegate;

  public KeyEventForwarder(AlertDialogInstance delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean superDispatchKeyEvent(KeyEvent event) {
    return delegate.dispatchKeyEvent(event);
  }
}
