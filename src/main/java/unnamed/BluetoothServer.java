/*
 * Advertises a Bluetooth serial-port service that carries the local user and a friends-only flag,
 * waits for one client, and hands the connection to the arena frame. startAdvertising makes the
 * device discoverable and runs run on a new thread. run registers the service record, blocks in
 * acceptAndOpen, and wraps the stream in a MessageConnection; its first packet reaches onPacket
 * and names the opponent. State moves from 0 (idle) to 1 (waiting) to 2 (connected), and each
 * change is posted to the UI through Animator. stopServer closes the notifier to end a pending
 * accept.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer extends BaseScreen implements Runnable, ConnectionListener {
	private BtArenaFrame listener;
	private LocalDevice localDevice;
	private final String serviceUrl;
	private Connection notifier;
	private final DataElement[] serviceAttributes;
	/**
	 * 0 idle, 1 advertising and waiting, 2 connected; volatile because run writes it on its own
	 * thread while startAdvertising reads it on another.
	 */
	private volatile int state;
	/**
	 * Set before the notifier is closed, so run treats the exception that follows as a requested
	 * stop and shows no notice.
	 */
	private volatile boolean stopped;
	private MessageConnection session;

	public BluetoothServer(ProfileStore profile, ArenaStatus arenaStatus, BtArenaFrame listener, Screen dialog, boolean friendsOnly) {
		this.listener = listener;
		this.dialog = dialog;
		// Entry i is published under ServiceAttributes.IDS[i]. Only the first two are filled: the user
		// name and the friends-only flag.
		serviceAttributes = new DataElement[ServiceAttributes.IDS.length];
		StringBuffer buffer = new StringBuffer(128);
		// The UUID is the service's fixed identifier; master, encrypt and authenticate are all
		// off, so no authentication or encryption is requested of a client.
		buffer.append("btspp://").append("localhost").append(":").append("9BB54970097011DE8C300800200C9A88");
		buffer.append(";name=").append("GH");
		buffer.append(";master=").append(false);
		buffer.append(";encrypt=").append(false);
		buffer.append(";authenticate=").append(false);
		serviceUrl = buffer.toString();
		new StringBuffer().append("Server URL: ").append(serviceUrl).toString();
		try {
			byte[] data = new byte[1024];
			// The encoded user is trimmed to its length bytes and published as hex, as the search reads it.
			int length = profile.getAccountUser().write(data, 0, true, false);
			String userHex = ByteUtils.toHex(ByteUtils.trim(data, length));
			serviceAttributes[0] = new DataElement(DataElement.STRING, userHex);
			serviceAttributes[1] = new DataElement(DataElement.STRING, BooleanUtil.toText(friendsOnly));
			// Reached only when both attributes were built; if building fails, the error is logged
			// and state keeps its default 0 without any UI post.
			setState(0, null);
		} catch (Exception e) {
			LogStore.logError(e);
		}
	}

	/**
	 * The UI change is queued as an action on Animator, while the field is updated at once for
	 * startAdvertising's check.
	 */
	private void setState(int newState, String message) {
		Animator.instance.post(new SetServerStateAction(this, newState, message));
		state = newState;
	}

	/**
	 * Does nothing and returns false unless the server is idle, so a start while waiting or
	 * connected is ignored. The local device is fetched once and cached. A Bluetooth state failure
	 * posts a notice and leaves the state idle.
	 */
	private synchronized boolean startAdvertising() {
		if (state != 0) {
			return false;
		}
		try {
			if (localDevice == null) {
				localDevice = LocalDevice.getLocalDevice();
			}
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			// Cleared before the thread starts, so an earlier stop does not make run exit at once.
			stopped = false;
			setState(1, org.kalmeo.kuix.core.Kuix.getMessage("BT_WAIT_C"));
			new Thread(this).start();
			return true;
		} catch (BluetoothStateException e) {
			UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("E_BT_0"), 72);
		}
		return false;
	}

	/**
	 * May run on the UI thread while run blocks in accept; closing the notifier there ends the
	 * wait.
	 */
	private void stopServer() {
		// if stopped and the notifier is closed then return
		if(stopped && notifier == null) return;

		stopped = true;
		if (notifier != null) {
			try {
				notifier.close();
			} catch (Exception e) {
			}
			notifier = null;
		}
	}

	/**
	 * Each step checks stopped, so a stop requested partway skips the rest. Every attribute is
	 * written into the record before updateRecord makes it visible to searching devices. Since
	 * only one client is served, the notifier is closed at the end whatever happened, and the
	 * final state shows whether a session was made.
	 */
	public final void run() {
		StreamConnection stream = null;
		session = null;
		try {
			if (!stopped) {
				notifier = Connector.open(serviceUrl);
				ServiceRecord record = localDevice.getRecord(notifier);
				int attributeCount = ServiceAttributes.IDS.length;
				// A missing record takes the same path as a lost connection.
				if (record == null) {
					throw new IOException(org.kalmeo.kuix.core.Kuix.getMessage("E_CONN_LOST"));
				}
				for (int i = 0; i < attributeCount; i++) {
					record.setAttributeValue(ServiceAttributes.IDS[i], serviceAttributes[i]);
				}
				localDevice.updateRecord(record);
			}
			if (!stopped && notifier != null) {
				stream = ((StreamConnectionNotifier) notifier).acceptAndOpen();
			}
			if (!stopped && stream != null) {
				Game.showBusy();
				// The reader may hand on the first frame before the session is assigned; onPacket
				// waits for the assignment.
				synchronized (this) {
					session = new MessageConnection(stream, listener);
				}
			}
		} catch (InterruptedIOException e) {
		} catch (SecurityException e) {
			// Errors are shown only when no stop was requested.
			if (!stopped) {
				UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("E_SEC", new String[] { "Bluetooth" }), 72);
			}
		} catch (Exception e) {
			if (!stopped) {
				UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("E_CONN_LOST"), 72);
				LogStore.logError(e);
			}
		}
		stopServer();
		if (session != null) {
			setState(2, org.kalmeo.kuix.core.Kuix.getMessage("BT_CONNECTED"));
		} else {
			// hideBusy runs on each path that ends without a session.
			Game.hideBusy();
			setState(0, org.kalmeo.kuix.core.Kuix.getMessage("BT_INACTIVE_C"));
		}
	}

	/**
	 * Returns false for the two handled commands and true for any other.
	 */
	public final boolean handleAction(Object commandName, Object[] params) {
		if ("start".equals(commandName)) {
			startAdvertising();
			return false;
		}
		if ("stop".equals(commandName)) {
			stopServer();
			return false;
		}
		return true;
	}

	public final void onShow() {
		startAdvertising();
		showScreen();
	}

	public final void onHide() {
		stopServer();
		super.onHide();
	}

	public final void onConnectionError(Exception e) {
	}

	/**
	 * Only a type 1 packet is used: its payload is read as the opponent's user header and passed,
	 * with the session, to the frame, and true is returned only then. Being synchronized, it waits
	 * while run assigns session.
	 */
	public final synchronized boolean onPacket(byte[] data, byte typeId, int length) {
		if (1 == typeId) {
			try {
				User opponent = new User();
				opponent.readHeader(data, 0, true);
				listener.onConnected(session, opponent);
				return true;
			} catch (Exception e) {
				LogStore.logError(e);
			}
		}
		return false;
	}

	public final void onLayoutChanged() {
		UiUtils.showPortraitForceScreen();
	}

	static BtArenaFrame getListener(BluetoothServer server) {
		return server.listener;
	}
}
