/*
 * Passes an event to the wrapped fragment object, with kind, fixed at construction, choosing both
 * the event type and the method. 0 takes a Configuration, 1 an Integer level, 2 multi-window info,
 * and any other value picture-in-picture info. Each call goes through only when O() returns true,
 * and each passes false as an extra argument.
 */
package unnamed;

import android.content.res.Configuration;

public final class FragmentConsumer implements EventConsumer {
	public final androidx.fragment.app.z fragment;

	public FragmentConsumer(androidx.fragment.app.z fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	public final int kind;

	@Override
	public final void accept(Object event) {
		int kind = this.kind;
		androidx.fragment.app.z fragmentManager = this.fragment;
		switch (kind) {
			case 0: {
				Configuration configuration = (Configuration) event;
				if (fragmentManager.O()) {
					fragmentManager.i(false, configuration);
				}
				return;
			}
			case 1: {
				Integer level = (Integer) event;
				// Only a level of exactly 80 is forwarded.
				if (fragmentManager.O() && level.intValue() == 80) {
					fragmentManager.m(false);
				}
				return;
			}
			case 2: {
				MultiWindowInfo multiWindowInfo = (MultiWindowInfo) event;
				if (fragmentManager.O()) {
					fragmentManager.n(multiWindowInfo.isInMultiWindowMode, false);
				}
				return;
			}
			default: {
				PictureInPictureInfo pictureInPictureInfo = (PictureInPictureInfo) event;
				if (fragmentManager.O()) {
					fragmentManager.s(pictureInPictureInfo.isInPictureInPictureMode, false);
				}
				return;
			}
		}
	}
}
