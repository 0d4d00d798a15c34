/*
 * Opens an outgoing RFCOMM connection to one Bluetooth device on its own thread, then runs one of
 * two handshakes chosen by type. For type 0 the payload is a session controller: the socket goes
 * to the session's BluetoothOutput, the int 888 and a device name are written and flushed, and the
 * discovery controller is told the result. For any other type the payload is a server controller:
 * a BluetoothWriter is built on the socket, kept in server.writer, started, given version 888 and
 * sent the server name, and the AudioController is told the result. Failures in socket creation or
 * connect lead to an onConnectFailed callback when a listener is present, and handshake failures
 * caught here close the socket first.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class BluetoothConnectThread extends Thread {
    /**
     * Stays null if socket creation fails and is set back to null when connect fails. After a
     * caught handshake failure it still holds the closed socket.
     */
    public BluetoothSocket socket = null;
    public final BluetoothDevice device;
    /**
     * 0 selects the session path; every other value selects the server path.
     */
    public final int type;
    /**
     * Must be a BluetoothSessionController when type is 0 and a BluetoothServerController
     * otherwise, or the cast in run throws ClassCastException.
     */
    public final Object payload;

    public BluetoothConnectThread(Object payload, BluetoothDevice device, int type) {
        super();
        this.type = type;
        this.payload = payload;
        this.device = device;
    }

    @Override
    public final void run() {
        var type = this.type;
        var device = this.device;
        var payload = this.payload;
        BluetoothServerController server;
        BluetoothSessionController session;
        switch(type) {
            case 0:
                session = (BluetoothSessionController)payload;
                // May be null; each callback below checks for that, so a null controller just
                // means no one is told the outcome.
                BluetoothDiscoveryController discovery = (BluetoothDiscoveryController)session.discoveryController;

                try {
                    // If this throws, socket stays null and control reaches the failure report
                    // below without trying connect.
                    this.socket = device.createRfcommSocketToServiceRecord((UUID)session.uuid);
                } catch (IOException e) {
                    if (LocaleSettings.isInitialized) {
                        Logger.log("BtClientSocket createRfcommSocketToServiceRecord failed: " + e.toString());
                    }

                    e.printStackTrace();
                }

                if (this.socket != null) {
                    try {
                        // Blocks this thread until the link is up or the attempt fails.
                        this.socket.connect();
                    } catch (IOException e) {
                        if (LocaleSettings.isInitialized) {
                            Logger.log("BtClientSocket connect failed: " + e.toString());
                        }

                        e.printStackTrace();
                        // Clearing the field here is what sends the flow into the failure branch
                        // below.
                        this.socket = null;
                    }
                }

                if (this.socket == null) {
                    if (discovery != null) {
                        discovery.onConnectFailed((SyncDevice)session.callback);
                    }
                } else {
                    try {
                        ((BluetoothOutput)session.output).attachIncomingSocket(this.socket);
                        ((BluetoothOutput)session.output).writeInt(888);
                        // The name is read only after 888 has been written to the output.
                        String name = ((BluetoothDevice)session.device).getName();
                        BluetoothOutput output = (BluetoothOutput)session.output;
                        // fall back to the stored name when the device reports none
                        if (name == null || name.length() <= 0) {
                            // For example, if getName() returns null or "", the session's
                            // deviceName is sent instead.
                            name = (String)session.deviceName;
                        }

                        output.writeString(name);
                        ((BluetoothOutput)session.output).flushOutput();
                        if (discovery != null) {
                            discovery.onConnectSucceeded((SyncDevice)session.callback);
                        }
                    } catch (Exception e) {
                        try {
                            if (this.socket != null) {
                                this.socket.close();
                            }
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }

                        if (discovery != null) {
                            discovery.onConnectFailed((SyncDevice)session.callback);
                        }
                    }
                }
                break;
            default:
                server = (BluetoothServerController)payload;
                // Captured once and used for success and for handshake failure; the
                // connect-failure branch below reads server.audioController again instead.
                AudioController listener = (AudioController)server.audioController;

                try {
                    this.socket = device.createRfcommSocketToServiceRecord((UUID)server.uuid);
                } catch (Exception e) {
                    if (LocaleSettings.isInitialized) {
                        Logger.log("BtClientSocket createRfcommSocketToServiceRecord failed: " + e.toString());
                    }

                    e.printStackTrace();
                }

                if (this.socket != null) {
                    try {
                        this.socket.connect();
                    } catch (Exception e) {
                        if (LocaleSettings.isInitialized) {
                            Logger.log("BtClientSocket connect failed: " + e.toString());
                        }

                        e.printStackTrace();
                        this.socket = null;
                    }
                }

                if (this.socket == null) {
                    AudioController failedListener = (AudioController)server.audioController;
                    if (failedListener != null) {
                        failedListener.onConnectFailed();
                    }
                } else {
                    try {
                        // The writer is kept on the server before start() so the server holds it
                        // from then on.
                        server.writer = new BluetoothWriter(this.socket, (AudioController)server.audioController, null, server, false, false, 0, false, 0, "", false);
                        ((BluetoothWriter)server.writer).start();
                        ((BluetoothWriter)server.writer).setVersion(888);
                        BluetoothWriter writer = (BluetoothWriter)server.writer;
                        String name = server.name;
                        // If the writer has no output stream, the name is not sent but onConnected
                        // is still called.
                        DataOutputStream out = writer.output;
                        if (out != null) {
                            // writeUTF sends a two-byte length followed by the modified UTF-8
                            // bytes; a name whose encoding exceeds 65535 bytes throws
                            // UTFDataFormatException, an IOException, which is caught below.
                            out.writeUTF(name);
                        }

                        if (listener != null) {
                            listener.onConnected((DeviceInfo)server.device, false);
                        }
                    } catch (IOException e) {
                        try {
                            if (this.socket != null) {
                                this.socket.close();
                            }
                        } catch (Exception closeError) {
                        }

                        if (listener != null) {
                            listener.onConnectFailed();
                        }
                    }
                }
        }

    }
}
