/*
 * Finds nearby players offering the game over Bluetooth and opens a message connection to the one
 * the user picks. A worker thread started by the constructor runs run(): it waits until a search
 * is requested, looks for devices (only the preferred one when preferredDevice is set), searches
 * each for the game service, lists up to six challengers and then waits for a selection to
 * connect. UI actions and the DiscoveryListener callbacks reach that thread only by setting fields
 * and calling notify on monitor, which the thread waits on between steps. A successful connect
 * sets STATE_CONNECTED, stops the loop and hands the connection to connectionListener.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class BluetoothSearch extends BaseScreen implements Runnable, DiscoveryListener {
    /**
     * Protocol UUID that findRfcommChannel looks for in a service record's protocol descriptor
     * list.
     */
    private static final UUID rfcommUuid = new UUID("0003", true);
    private ProfileStore profile;
    private ArenaStatus arenaStatus;
    private BtArenaFrame connectionListener;
    private Widget panel;
    private final boolean friendsOnly;
    /**
     * Challengers on show, mapping each listed User to the ServiceRecord that connect() uses.
     */
    private final Hashtable candidates;
    private User selectedDevice;
    private LocalDevice localDevice;
    private DiscoveryAgent discoveryAgent;
    /**
     * RemoteDevices to search for the game service; filled by deviceDiscovered during an inquiry
     * or with a pre-known match.
     */
    private final Vector foundDevices;
    private final Vector serviceRecords;
    /**
     * Holds the single game-service UUID passed to searchServices; set in the constructor.
     */
    private final UUID[] searchUuids;
    /**
     * Transaction id of the latest service search, kept so the cleanup after a pass can cancel it.
     */
    private int serviceSearchId;
    private int state;
    /**
     * Keeps the discovery loop going; cleared by a successful connect and by onHide, and checked
     * only between passes.
     */
    private volatile boolean running;
    /**
     * Set by cancel() and reset at the start of each pass, so a stopped search can be started
     * again.
     */
    private volatile boolean cancelled;
    /**
     * When set, only a device with this Bluetooth address is looked for.
     */
    private User preferredDevice;
    private final Object monitor;
    /**
     * Upper bound on challengers listed in one pass.
     */
    private static final int MAX_CHALLENGERS = 6;
    public static final int STATE_INACTIVE = 0, STATE_SEARCHING = 1, STATE_CONNECTED = 2;

    public BluetoothSearch(ProfileStore profile, ArenaStatus arenaStatus, BtArenaFrame connectionListener, Screen dialog, boolean friendsOnly, User preferredDevice) {
        super();
        this.searchUuids = new UUID[1];
        this.serviceSearchId = 0;
        this.monitor = new Object();

        this.profile = profile;
        this.arenaStatus = arenaStatus;
        this.connectionListener = connectionListener;
        this.dialog = dialog;

        // the friendsOnly argument is not used; the list keeps to friends only where a host asks for it
        this.friendsOnly = false;
        this.preferredDevice = preferredDevice;
        foundDevices = new Vector(32);
        serviceRecords = new Vector(16);
        candidates = new Hashtable(16);
        searchUuids[0] = new UUID("9BB54970097011DE8C300800200C9A88", false);

        // The state is INACTIVE before the thread exists, so run() blocks until startSearch
        // changes it.
        setState(STATE_INACTIVE, null);
        panel = org.kalmeo.kuix.core.Kuix.loadWidget("/user_w.xml", null);
        // The discovery thread starts now but idles in its wait until a search is requested.
        new Thread(this).start();
    }

    /**
     * The UI update is posted before the field changes. The discovery thread reads the field
     * without holding monitor, except while it waits for "start".
     */
    private void setState(int state, final String msg) {
        Animator.instance.post(new SetSearchStateAction(this, state, msg));
        this.state = state;
    }

    private void showMessage(final String msg) {
        // Status text goes through UiUtils.runOrPost, while state changes are always posted to
        // Animator.
        UiUtils.runOrPost(new SetArenaStatusAction(this, msg));
    }

    private void startSearch() {
        // Only acts from INACTIVE, so onShow and a "start" action together still start a single
        // search.
        if (state == STATE_INACTIVE) {
            String msg;
            if (preferredDevice != null) {
                msg = org.kalmeo.kuix.core.Kuix.getMessage("BT_SEARCH_U", new String[]{preferredDevice.getName()});
            } else {
                msg = org.kalmeo.kuix.core.Kuix.getMessage("BT_SEARCH_S");
            }

            // State is set before the notify so the waiting thread sees SEARCHING when its wait
            // loop checks again.
            setState(STATE_SEARCHING, msg);
            synchronized (monitor) {
                monitor.notify();
            }
        }
    }

    private void cancel() {
        // Cancelling twice is harmless; the flag stays set until run() begins its next pass.
        if (!cancelled) {
            cancelled = true;
            setState(STATE_INACTIVE, null);
            // Wakes the discovery thread from whichever wait it is in so it can see cancelled and
            // wind down.
            synchronized (monitor) {
                monitor.notify();
            }
        }
    }

    // - - -
    // DISCOVERY AGENT THREAD
    // - - -
    public final void run() {
        running = true;

        while (running) {
            // Each pass starts from empty lists and a cleared challenger list on screen.
            cancelled = false;
            foundDevices.removeAllElements();
            serviceRecords.removeAllElements();
            candidates.clear();
            selectedDevice = null;

            Animator.instance.post(new ClearChListAction(this));

            try {
                // wait for search request; the state is checked under the lock that startSearch
                // notifies on, so a request that comes just before the wait is not lost
                synchronized (monitor) {
                    while (!cancelled && state == STATE_INACTIVE) {
                        monitor.wait();
                    }
                }

                if (!cancelled) {
                    // start searching
                    localDevice = LocalDevice.getLocalDevice();
                    discoveryAgent = localDevice.getDiscoveryAgent();
                    // Making this device discoverable lets other devices find it in their own
                    // inquiries.
                    localDevice.setDiscoverable(DiscoveryAgent.GIAC);

                    // find pre-known devices
                    if (preferredDevice != null) {
                        // Paired (PREKNOWN) devices are checked first and the cached list only if
                        // no paired match was found; a device matches when its Bluetooth address
                        // equals preferredDevice's.
                        RemoteDevice preKnownDevice = null;
                        RemoteDevice[] devices;

                        // find pre-known paired devices
                        if ((devices = discoveryAgent.retrieveDevices(DiscoveryAgent.PREKNOWN)) != null) {
                            for (int i = devices.length - 1; i >= 0; --i) {
                                final RemoteDevice device = devices[i];
                                new StringBuffer().append("Found preknown: ").append(device.getBluetoothAddress()).toString();

                                // the user is identified by the bluetooth address
                                if (preferredDevice.getAddress().equals(device.getBluetoothAddress())) {
                                    preKnownDevice = device;
                                    break;
                                }
                            }

                            new StringBuffer().append("Found preknown devices: ").append(devices.length).toString();
                        }


                        // find cached devices
                        if ((devices = discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED)) != null
                                && (preKnownDevice == null)) {

                            for (int i = devices.length - 1; i >= 0; --i) {
                                final RemoteDevice device = devices[i];
                                new StringBuffer().append("Found cached: ").append(device.getBluetoothAddress()).toString();

                                if (preferredDevice.getAddress().equals(device.getBluetoothAddress())) {
                                    preKnownDevice = device;
                                    break;
                                }
                            }

                            new StringBuffer().append("Found cached devices: ").append(devices.length).toString();
                        }

                        // arrange pre-known devices first
                        if (preKnownDevice != null) {
                            // A match found here makes foundDevices non-empty, which skips the
                            // inquiry below.
                            foundDevices.addElement(preKnownDevice);
                        }
                    }

                    // do an inquiry
                    if (!cancelled && foundDevices.isEmpty()) {
                        // startInquiry and wait happen while holding monitor, and inquiryCompleted
                        // must take monitor to notify, so a completion that comes at once cannot
                        // notify before this thread waits. If startInquiry returns false no wait
                        // is done.
                        synchronized (monitor) {
                            if (discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this)) {
                                monitor.wait();
                            }
                        }
                    }

                    // show number of devices found
                    if (!cancelled) {
                        final StringBuffer msg = new StringBuffer(32);
                        final int size = foundDevices.size();

                        msg.append(org.kalmeo.kuix.core.Kuix.getMessage("BT_DEVS_FOUND", new String[]{String.valueOf(size)}));
                        // Example: three devices give the found-count text followed by the
                        // service-search text; zero devices give only the count.
                        if (size > 0) {
                            msg.append(". " + org.kalmeo.kuix.core.Kuix.getMessage("BT_SRCH_SRVS"));
                        }

                        showMessage(msg.toString());
                        new StringBuffer().append("Finished device discovery: ").append(foundDevices.size()).toString();
                    }
                }

                // search the found devices for the game service
                if (!cancelled) {
                    // Devices are searched one at a time from the end of the list; each wait ends
                    // when serviceSearchCompleted notifies, and the loop stops early on cancel.
                    for (int i = foundDevices.size() - 1; !cancelled && i >= 0; --i) {
                        synchronized (monitor) {
                            serviceSearchId = discoveryAgent.searchServices(ServiceAttributes.IDS, searchUuids, (RemoteDevice) foundDevices.elementAt(i), this);
                            monitor.wait();
                        }
                    }

                    new StringBuffer().append("Finished service search: ").append(serviceRecords.size()).toString();
                }

                // list the discovered challengers
                if (!cancelled) {
                    final int size = serviceRecords.size();

                    // num counts only accepted challengers; records skipped below do not use up a
                    // slot.
                    int num = 0;
                    for (int i = size - 1; !cancelled && i >= 0; --i) {
                        final ServiceRecord rec = (ServiceRecord) serviceRecords.elementAt(i);
                        // ServiceAttributes.IDS[0] holds hex-encoded user data and IDS[1] the host's
                        // friends-only flag, both read as strings.
                        final String hexData = (String) rec.getAttributeValue(ServiceAttributes.IDS[0]).getValue();
                        final boolean hostFriendsOnly = BooleanUtil.parseBool((String) rec.getAttributeValue(ServiceAttributes.IDS[1]).getValue());
                        // The user header read from these bytes supplies the id compared with the
                        // account's own id.
                        final byte[] binaryUid = ByteUtils.fromHex(hexData);

                        final User info = new User();
                        info.readHeader(binaryUid, 0, true);

                        // Skips the player's own account. Also skips friends-only hosts
                        // (hostFriendsOnly) that are not in the account's friends cache.
                        if ((info.getId() == profile.getAccountUser().getId())
                                || ((hostFriendsOnly || friendsOnly)
                                        && !profile.getAccountUser().getFriendsCache().containsRecord(info))) {
                            continue;
                        }

                        // The check comes after filtering and before counting: with eight
                        // qualifying records, six are listed and the seventh ends the loop.
                        if (num == MAX_CHALLENGERS) {
                            break;
                        }
                        num++;

                        if (!cancelled) {
                            // The host device's address is stored on the User, which connect()
                            // later compares with the saved last opponent.
                            info.setAddress(rec.getHostDevice().getBluetoothAddress());
                            candidates.put(info, rec);
                            Animator.instance.post(new AddToChListAction(this, info));
                        }
                    }

                    if (!cancelled) {
                        final String msg = org.kalmeo.kuix.core.Kuix.getMessage("BT_CHL_FOUND", new String[]{String.valueOf(num)});

                        // With no challengers an alert is shown as well as the status line, and
                        // the wait loop below is skipped.
                        if (candidates.isEmpty()) {
                            org.kalmeo.kuix.core.Kuix.alert(msg, 68);
                        }

                        showMessage(msg);
                    }
                }

                // Waits for "select" or a cancel to notify; the loop ends once every listed
                // challenger has been removed.
                while (!cancelled && candidates.size() > 0) {
                    synchronized (monitor) {
                        monitor.wait();
                    }

                    if (!cancelled && selectedDevice != null) {
                        Game.showBusy();

                        Animator.instance.post(new RemoveFromChListAction(this, selectedDevice));

                        // Removing the entry means a later wake-up with the same selectedDevice
                        // finds no record and does not connect again.
                        final ServiceRecord selectedService = (ServiceRecord) candidates.remove(selectedDevice);
                        if (selectedService != null) {
                            connect(selectedService);
                        }
                    }
                }
            } catch (SecurityException se) {
                // Errors are reported only when not cancelled, so stopping the search raises no
                // notice.
                if (!cancelled) {
                    final String msg = org.kalmeo.kuix.core.Kuix.getMessage("E_SEC", new String[]{"Bluetooth"});
                    UiUtils.postNotice(msg, 72);
                    showMessage(msg);

                    LogStore.logError(se);
                }
            } catch (BluetoothStateException bs) {
                if (!cancelled) {
                    final String msg = org.kalmeo.kuix.core.Kuix.getMessage("E_BT_0");
                    UiUtils.postNotice(msg, 72);
                    showMessage(msg);

                    LogStore.logError(bs);
                }
            } catch (Throwable ex) {
                if (!cancelled) {
                    final String msg = org.kalmeo.kuix.core.Kuix.getMessage("E_CONN_LOST");
                    UiUtils.postNotice(msg, 72);
                    showMessage(msg);

                    LogStore.logError(ex);
                }
            }

            // Any inquiry or service search still running from this pass is cancelled before the
            // next pass or exit.
            if (discoveryAgent != null) {
                discoveryAgent.cancelInquiry(this);
                discoveryAgent.cancelServiceSearch(serviceSearchId);
                discoveryAgent = null;
            }

            // note! leaving this state would override connected state done by connect()
            if (state != STATE_CONNECTED) {
                Game.hideBusy();
                setState(STATE_INACTIVE, org.kalmeo.kuix.core.Kuix.getMessage("BT_INACTIVE_S"));
            }
        }
    }

    /**
     * Opens a link to the chosen challenger and returns true only when it is handed to
     * connectionListener. The record's own URL is tried first; if that gives nothing or throws, a
     * btspp URL built from the record is opened, and an IOException there ends in the catch below.
     */
    private boolean connect(final ServiceRecord rec) {
        MessageConnection conn = null;

        try {
            Connection baseConnection = null;

            try {
                // first try the url offered by the service record
                String url = null;
                if ((url = rec.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)) != null) {
                    new StringBuffer().append("Connecting to: ").append(url).toString();

                    baseConnection = Connector.open(url);
                }
            } catch (Exception ex) {
                // ignored; a manually built url is tried below
            }

            if (baseConnection == null) {
                // fall back to a manually built url
                final String url = buildUrl(rec);
                new StringBuffer().append("Connection to: ").append(url).toString();

                baseConnection = Connector.open(url);
            }

            try {
                if (!cancelled) {
                    // When cancelled, conn stays null and the raw connection is closed below.
                    conn = new MessageConnection(baseConnection, connectionListener);
                }
            } catch (Exception ex) {
                // treated as a failed connection below; the user is told as when the open fails
                UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("E_CONN_FAIL"), 72);
                Game.hideBusy();
            }

            if (!cancelled && conn != null && conn.isOpen()) {
                try {
                    // update last opponent if needed
                    final String lastOpponentAddress = (profile.getLastOpponent() != null) ? profile.getLastOpponent().getAddress() : "";
                    // When no last opponent is stored the comparison is against "", so any
                    // non-empty address is saved; an unchanged opponent does not rewrite the
                    // profile.
                    if (!selectedDevice.getAddress().equals("") && !selectedDevice.getAddress().equals(lastOpponentAddress)) {
                        profile.setLastOpponent(selectedDevice);
                        profile.save();
                    }
                } catch (Throwable ex) {
                    // not vital; only logged
                    LogStore.logError(ex);
                }

                // CONNECTED is set before running is cleared, so the cleanup in run() leaves this
                // state in place.
                setState(STATE_CONNECTED, org.kalmeo.kuix.core.Kuix.getMessage("BT_CONNECTED"));

                // send own account data
                conn.sendObject(profile.getAccountUser());

                // stop the discovery loop
                running = false;

                // hand the connection over
                connectionListener.onConnected(conn, selectedDevice);
                return true;
            }

            // a connection not handed over is closed
            if (conn != null) {
                // Closing the wrapper is enough when it exists; otherwise the raw connection is
                // closed directly.
                conn.close();
            } else {
                baseConnection.close();
            }
            return false;
        } catch (IOException ex) {
            // conn is still null when the failure came from opening the connection.
            if (conn != null) {
                conn.close();
            }
            UiUtils.postNotice(org.kalmeo.kuix.core.Kuix.getMessage("E_CONN_FAIL"), 72);

            Game.hideBusy();
            return false;
        }
    }

    // WIDGET LISTENER
    public final boolean handleAction(final Object action, final Object[] params) {
        if ("start".equals(action)) {
            startSearch();
            return false;
        } else if ("stop".equals(action)) {
            cancel();
            // cancel() already set INACTIVE without text; this second call puts the inactive
            // message on screen.
            setState(STATE_INACTIVE, org.kalmeo.kuix.core.Kuix.getMessage("BT_INACTIVE_S"));
            return false;
        } else if ("focus".equals(action)) {
            // params[0] is expected to be a User. The detail panel is attached to "uc"
            // only once.
            if (!cancelled && params != null) {
                if (params[0] != null) {
                    final User info = (User) params[0];

                    Game.showChallenge(this.panel, info);
                    if (!panel.isAttached()) {
                        dialog.findComponent("uc").addChild(panel);
                    }

                    // Asks the user to confirm a connection with the focused challenger.
                    showMessage(org.kalmeo.kuix.core.Kuix.getMessage("BT_CONN_ASK", new String[]{info.getName()}));
                }
            }

            return false;
        } else if ("select".equals(action)) {
            if (!cancelled && params != null) {
                // Choosing the already-selected user again does not wake the thread.
                if ((params[0] != null) && (params[0] != selectedDevice)) {
                    selectedDevice = (User) params[0];
                    synchronized (monitor) {
                        monitor.notify();
                    }
                }
            }

            return false;
        }

        return true;
    }

    public final void onShow() {
        // Starts the search at once, so no separate "start" action is needed after the screen
        // shows.
        startSearch();
        showScreen();
    }

    public final void onHide() {
        arenaStatus = null;
        cancel();
        // After cancel the thread finishes its current pass and then leaves the loop because
        // running is false.
        running = false;

        super.onHide();
    }

    // - - -
    // DISCOVERYLISTENER INTERFACE
    // - - -

    public final void deviceDiscovered(final RemoteDevice remoteDevice, final DeviceClass deviceClass) {
        // major device class 0x200 = Phone
        boolean match = deviceClass.getMajorDeviceClass() == 0x200;
        // Only phones are accepted, and with a preferred device only the one with its address.
        if (match) {
            if (preferredDevice != null) {
                match = remoteDevice.getBluetoothAddress().equals(preferredDevice.getAddress());
            }
        }

        // An inquiry can report a device more than once; contains keeps each RemoteDevice once.
        if (match && !foundDevices.contains(remoteDevice)) {
            foundDevices.addElement(remoteDevice);

            String name = null;
            try {
                // false lets the stack return a name it already knows instead of always contacting
                // the device.
                name = remoteDevice.getFriendlyName(false);
            } catch (IOException ex) {
                // devices without names, safe to ignore
            }

            if (name == null || name.equals("")) {
                name = remoteDevice.getBluetoothAddress();
            }

            showMessage(org.kalmeo.kuix.core.Kuix.getMessage("BT_DEV_FOUND", new String[]{name}));
        }
    }

    public final void inquiryCompleted(final int discType) {
        // When cancelled, cancel() has already notified the thread, so no notify is sent here.
        if (!cancelled) {
            synchronized (monitor) {
                monitor.notify();
            }
        }

        String msg;
        switch (discType) {
            case DiscoveryListener.INQUIRY_COMPLETED:
                msg = "completed";
                break;
            case DiscoveryListener.INQUIRY_ERROR:
                msg = "error";
                break;
            case DiscoveryListener.INQUIRY_TERMINATED:
                msg = "terminated";
                break;
            default:
                msg = "unknown response (" + discType + ")";
                break;
        }
        new StringBuffer().append("Inquiry completed: ").append(msg).toString();
    }

    public final void servicesDiscovered(final int transId, final ServiceRecord[] servRecord) {
        // Only the first record of each batch is kept; the search asks for one service UUID.
        serviceRecords.addElement(servRecord[0]);
    }

    public final void serviceSearchCompleted(final int transId, final int responseCode) {
        if (!cancelled) {
            synchronized (monitor) {
                monitor.notify();
            }
        }

        String msg;
        switch (responseCode) {
            case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
                msg = "complete";
                break;
            case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
                msg = "device not reachable";
                break;
            case DiscoveryListener.SERVICE_SEARCH_ERROR:
                msg = "error";
                break;
            case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
                msg = "no records";
                break;
            case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
                msg = "terminated";
                break;
            default:
                msg = "unknown response (" + responseCode + ")";
                break;
        }

        new StringBuffer().append("Service search completed: ").append(msg).toString();
    }

    // - - -
    // BLUETOOTH connection
    // - - -

    private static synchronized String buildUrl(final ServiceRecord rec) {
        final StringBuffer url = new StringBuffer();

        // build connection string
        url.append("btspp://");

        // bluetooth device adress
        url.append(rec.getHostDevice().getBluetoothAddress());

        // rfcomm channel number from the protocol descriptor list
        url.append(":");
        url.append(findRfcommChannel(rec.getAttributeValue(0X0004), rfcommUuid));
        url.append(";master=false;encrypt=false;authenticate=false");

        return url.toString();
    }

    /**
     * Walks a sequence or alternative element recursively. At one level it remembers the last
     * one-byte unsigned integer and whether uuid appears, returning that integer when both are
     * seen; a nested list that yields a channel returns at once. Example: a list holding {other
     * UUID} and {rfcommUuid, 5} gives -1 for the first and 5 for the second. Any other element
     * type gives -1.
     */
    private static int findRfcommChannel(final DataElement protDesc, final UUID uuid) {
        switch (protDesc.getDataType()) {
            case DataElement.DATSEQ:
            case DataElement.DATALT:
                int channel = -1;

                boolean uuidFound = false;
                for (final Enumeration elements = (Enumeration) protDesc.getValue(); elements.hasMoreElements();) {
                    final DataElement de = (DataElement) elements.nextElement();

                    switch (de.getDataType()) {
                        case DataElement.U_INT_1:
                            // candidate channel number
                            channel = (int) de.getLong();
                            break;

                        case DataElement.UUID:
                            if (uuid.equals(de.getValue())) {
                                uuidFound = true;
                            }
                            break;

                        case DataElement.DATSEQ:
                        case DataElement.DATALT:
                            // A nested list with no match returns -1, which also resets the
                            // channel seen so far at this level.
                            if ((channel = findRfcommChannel(de, uuid)) >= 0) {
                                return channel;
                            }
                            break;

                        default:
                            break;
                    }
                }

                if (uuidFound && channel >= 0) {
                    return channel;
                }
        }

        return -1;
    }

    /**
     * Static accessors expose these private fields to other classes in the package.
     */
    static ArenaStatus getArenaStatus(BluetoothSearch search) {
        return search.arenaStatus;
    }

    static Widget getPanel(BluetoothSearch search) {
        return search.panel;
    }

    static BtArenaFrame getListener(BluetoothSearch search) {
        return search.connectionListener;
    }
}
