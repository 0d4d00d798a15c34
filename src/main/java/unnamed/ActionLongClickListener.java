/*
 * Long-press handler for an overlay button, whose action code picks what opens: 0 shows the audio
 * panel, 1 the page tool, 2 a song-list dialog, and any other value a single-choice dialog of user
 * actions. It reaches everything through the OverlayManager's ReaderController. Each dialog gets
 * an ActionDialogListener pointing back to the same host, so the host hears when the dialog
 * closes.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetsfree.R;

public final class ActionLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final OverlayManager host;

    public ActionLongClickListener(OverlayManager overlayManager, int i) {
        this.action = i;
        this.host = overlayManager;
    }

    /**
     * Each branch hides the overlay after opening its target and reports the long press as
     * consumed.
     */
    @Override public final boolean onLongClick(View view) {
        final ReaderController controller = host.controller;
        switch (action) {
            case 0:
                controller.audioManager.showPanel();
                host.setVisible(false);
                return true;
            case 1:
                controller.overlay.pageTool.show();
                host.setVisible(false);
                return true;
            case 2:
                // The song list opens at the current song index and song from the controller's
                // view state; listener code 2 tells the host that this dialog closed.
                final BaseDialog dialog = new SongListDialog(controller.getActivity(), controller.viewState.songIndex, controller.getCurrentSongList(), controller.viewState.currentSong);
                dialog.dismissListener = new ActionDialogListener(host, 2);
                dialog.showDialog();
                host.setVisible(false);
                return true;
            default:
                DialogBuilder builder = AppUtils.createAlertDialogBuilder(controller.getActivity());
                // The host's current userAction is preselected, each pick goes to a ChoiceListener
                // with code 23, and dismissing the dialog calls back to the host with code 1.
                builder.setSingleChoiceItemsRes(R.array.user_actions, host.userAction, new ChoiceListener(host, 23));
                ActionDialogListener listener = new ActionDialogListener(host, 1);
                ((DialogParams) builder.target).dismissListener = listener;
                builder.show();
                host.setVisible(false);
                return true;
        }
	}
}
