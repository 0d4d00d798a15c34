/*
 * Shows the state of a reconnect attempt by reacting to connection-listener callbacks: it updates
 * the message text and the reconnect button's visibility, and it asks the host activity to dismiss
 * the panel once a device connects or a client is added. Clicking the reconnect button either
 * starts or retries a connection, or starts hosting, depending on the audio controller's state.
 * The close button dismisses the panel and clears the application's audio player. The connected
 * flag is shared between these paths.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.BlackTintableImageButton;

public final class ReconnectPanel implements View.OnClickListener, ReconnectListener {
    public View panel;
    public TextView  messageText;
    public BlackTintableImageButton reconnectButton;
    public BlackTintableImageButton closeButton;
    public MultiTypeWrapper hostHolder;
    public AudioController groupHolder;

    public String groupName;
    /**
     * Becomes true in onDeviceConnected or onClientAdded and is never reset here. Once it is set,
     * onConnectFailed and onDiscoveryFinished no longer overwrite the message or show the button.
     */
    public boolean connected = false;

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onDeviceFound(DeviceInfo info) {
    }

    @Override
    public void onClientRemoved(Client client) {

    }

    @Override
    public void onDeviceConnected(DeviceInfo info, boolean newClient) {
        connected = true;

        ((HostActivity2) hostHolder.wrapped).dismissReconnectPanel(true);
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onConnectFailed() {
        if (!connected) {
            setMessage(groupHolder.app.activity.getString(R.string.unable_to_reconnect_title));
            setButtonVisible(true);
        }
    }

    @Override
    public void onDeviceLost(DeviceInfo info) {
    }

    @Override
    public void onConnectionLost(DeviceInfo info) {
        // Unlike the other failure handlers, this one reads the activity through the static
        // application instance and null-checks it. The button is still shown when there is no
        // activity and the message stays unchanged.
        Context c = SheetsApplication.instance.activity;
        if (c != null) {
            setMessage(c.getString(R.string.unable_to_reconnect_title));
        }
        setButtonVisible(true);
    }

    @Override
    public void onDiscoveryFinished() {
        if (!connected) {
            setMessage(groupHolder.app.activity.getString(R.string.group_not_found, groupName));
            setButtonVisible(true);
        }
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    public void setButtonVisible(boolean visible) {
        // GONE removes the button from layout rather than only hiding it.
        reconnectButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onDeviceDisconnected(DeviceInfo info) {
    }

    @Override
    public void onConnectDeclined() {
    }

    @Override
    public void onLocationRequired() {
        PageLayoutManager sv = groupHolder.reader;
        if (sv != null)
            AppUtils.showLocationRequiredDialog(sv.getActivity());
    }

    @Override
    public void onClientAdded(Client client) {
        connected = true;

        ((HostActivity2) hostHolder.wrapped).dismissReconnectPanel(true);
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onConnectStarted() {

    }

    @Override
    public void onClick(View v) {
        String groupName = this.groupName;
        AudioController dm = this.groupHolder;
        // The reconnect button does nothing when groupHolder is null. Hiding the button first
        // means the user cannot retry again until a failure callback shows it once more.
        if (v ==reconnectButton && dm != null) {
            SheetsApplication mt = dm.app;
            setButtonVisible(false);

            // When the controller is inactive, a new connection is created if none exists,
            // otherwise the existing one reschedules its retry. connectionType 0 then shows the
            // connecting message and any other type shows the waiting message.
            if (!dm.active) {
                BaseSyncConnection sh = dm.connection;
                if (sh == null) {
                    dm.createConnection(true);
                } else {
                    sh.scheduleRetry();
                }
                if (dm.connectionType == 0) {
                    setMessage(mt.activity.getString(R.string.connecting_to_group, groupName));
                } else {
                    setMessage(mt.activity.getString(R.string.waiting_for_group, groupName));
                }
            } else {
                // When the controller is active, only connectionType 0 starts hosting. For any
                // other type the button is hidden and the message is left unchanged.
                if (dm.connectionType == 0) {
                    dm.startHosting();
                    setMessage(mt.activity.getString(R.string.waiting_for_client));
                }
            }
        } else if (v== closeButton) {
            // Passing false distinguishes a user close from the automatic dismissal on connection,
            // which passes true. The application's audio player is then cleared.
            Object obj = hostHolder.wrapped;
            ((HostActivity2) obj).dismissReconnectPanel(false);
            ((HostActivity2) obj).application.audioPlayer = null;
        }
    }
}
