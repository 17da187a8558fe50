/*
 * Runs the account setup flow: language choice, then a welcome screen, then either a new-user form
 * or a sign-in form, and finally a chain of HTTP requests. Every request is queued on WorkerQueue
 * with a fresh token object, and onResponse compares the incoming token against the stored ones to
 * find out which step finished and to queue the next. In mode 1 the chain is notification,
 * addUser, getUser, getUserHeads, getFriends and getNews; mode 2 skips addUser; the last step
 * starts a SyncTask thread. The requestPending flag, guarded by lock, blocks new submissions while
 * a chain runs and makes onResponse drop any answer that arrives after stopRequest. Static
 * accessors let other classes in the package read the collected user, heads, friends, language and
 * password, and abort the chain.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

public final class AccountScreen extends BaseScreen implements ResponseHandler {
    private String language;
    private ProfileStore appContext;
    private LanguageSelector languageSelector;
    /**
     * Set from the getUser reply; parseHeads reads it in mode 2, and getUserHeads is only
     * requested after getUser succeeds, so it is already set by then.
     */
    private boolean clientUpdated = false;
    private User currentUser;
    private String nickname;
    private String password;
    /**
     * 1 after "newuser", 2 after "signin"; decides whether the notification reply leads to addUser
     * or straight to getUser, and how heads with condition 127 are rewritten.
     */
    private int mode;
    private Vector heads;
    private Vector users;
    /**
     * True from submission until stopRequest; while it is false, onResponse returns without
     * handling the reply.
     */
    private boolean requestPending = false;
    /**
     * Held by onResponse and stopRequest so that clearing requestPending and cancelling the queue
     * cannot interleave with handling a reply.
     */
    private final Object lock = new Object();
    /**
     * Tokens are plain Objects, so equals is identity; replacing a token means a late reply to the
     * older request matches no branch in onResponse.
     */
    private Object notificationToken;
    private Object addUserToken;
    private Object getUserToken;
    private Object getUserHeadsToken;
    private Object getFriendsToken;
    private Object getNewsToken;
    private Screen newUserScreen;
    private Screen signInScreen;
    private Screen languageScreen;
    private Screen welcomeScreen;

    /**
     * Starts from the stored account user when there is one, otherwise from an empty User that
     * getUser later replaces.
     */
    public AccountScreen(final ProfileStore appContext) {
        this.appContext = appContext;
        this.currentUser = appContext.getAccountUser();
        if (this.currentUser == null) {
            this.currentUser = new User();
        }

    }

    /**
     * Returns the first failing rule or null when both pass; the password is checked first, so
     * with nickname "abc" and password "12345" only the password message is shown. nickname and
     * password must be non-null, which handleAction ensures by setting both just before the call.
     */
    private String validateInput() {
        if (password.length() < 6) {
            return Kuix.getMessage("INV_PASSWORD") + ": " + Kuix.getMessage("FIELD_TOO_SHORT", new Object[]{String.valueOf(6)});
        }
        if (nickname.length() < 4) {
            return Kuix.getMessage("INV_NICKNAME") + ": " + Kuix.getMessage("FIELD_TOO_SHORT", new Object[]{String.valueOf(4)});
        }

        return null;
    }

    /**
     * Branches that return false are consumed here; "back", "backToWelcome" and the two submit
     * actions fall through the remaining checks to the final return true, as does any unknown
     * action.
     */
    public final boolean handleAction(Object action, Object[] params) {
        if ("focLang".equals(action)) {
            languageSelector.focusLanguage((LanguageEntry) params[0]);
            return false;
        } else if ("selLang".equals(action)) {
            language = (String) params[0];
            // Messages for the chosen language are loaded before the welcome screen is built, so
            // its texts come out in that language.
            UiUtils.loadMessages(language);
            Game.showBusy();
            welcomeScreen = Kuix.loadScreen("/welcome_s.xml", null);
            welcomeScreen.cleanUpWhenRemoved = true;
            dialog = welcomeScreen;
            showScreen();
            Game.hideBusy();
            // The selector is only needed while the language screen is up; "back" and onShow
            // create a new one.
            languageSelector = null;
            return false;
        } else if ("back".equals(action)) {
            languageSelector = new LanguageSelector();
            languageScreen = Kuix.loadScreen("/language_s.xml", languageSelector);
            languageScreen.cleanUpWhenRemoved = true;
            dialog = languageScreen;
            showScreen();
        }

        if ("backToWelcome".equals(action)) {
            welcomeScreen = Kuix.loadScreen("/welcome_s.xml", null);
            welcomeScreen.cleanUpWhenRemoved = true;
            dialog = welcomeScreen;
            showScreen();
        }

        if ("newuser".equals(action)) {
            // The mode must be set here because onResponse and parseHeads branch on it once the
            // form is submitted.
            mode = 1;
            Game.showBusy();
            newUserScreen = Kuix.loadScreen("/new_user_s.xml", appContext);
            newUserScreen.cleanUpWhenRemoved = true;
            dialog = newUserScreen;
            showScreen();
            Game.hideBusy();
            return false;
        }

        if ("signin".equals(action)) {
            mode = 2;
            Game.showBusy();
            signInScreen = Kuix.loadScreen("/sign_in_s.xml", null);
            signInScreen.cleanUpWhenRemoved = true;
            dialog = signInScreen;
            showScreen();
            Game.hideBusy();
            return false;
        }

        if ("nusbmt".equals(action)) {
            // Ignores a second submit while a request chain is already running.
            if (requestPending) {
                return false;
            }
            nickname = ParseUtil.trimToString(params[0]);
            password = ParseUtil.trimToString(params[1]);
            String err;
            if ((err = validateInput()) == null) {
                Game.showMessage(Kuix.getMessage("ACT_GET_NTF"));
                // Both forms start with the same notification request; mode picks the step that
                // follows it.
                requestNotifications();
            } else {
                Kuix.alert(err, 68);
            }
        }

        if ("sisbmt".equals(action)) {
            if (requestPending) {
                return false;
            }
            nickname = ParseUtil.trimToString(params[0]);
            password = ParseUtil.trimToString(params[1]);
            String err;

            if ((err = validateInput()) == null) {
                Game.showMessage(Kuix.getMessage("ACT_GET_NTF"));
                requestNotifications();
            } else {
                Kuix.alert(err, 68);
            }
        }

        if ("askpcbc".equals(action)) {
            // The alert carries "pcbcy" as its action, so confirming it arrives back here as the
            // "pcbcy" branch.
            Kuix.alert(Kuix.getMessage("ASK_BRG_CONN"), 784, "pcbcy", null);
            return false;
        }

        if ("pcbcy".equals(action)) {
            // Assumes the welcome screen has been loaded by "selLang" or "backToWelcome";
            // otherwise welcomeScreen is null.
            welcomeScreen.findComponent("opt").setVisible(false);
            if (appContext.isBtSupported()) {
                // The bridge is turned on both for HttpRequest and in the stored profile before
                // discovery starts.
                HttpRequest.setBridgeEnabled(true);
                appContext.setBridgeOn(true);
                BluetoothBridge.getInstance().startDiscovery();
                Kuix.alert(Kuix.getMessage("BRG_SRCH_PND"), 66);
            } else {
                Kuix.alert(Kuix.getMessage("DIS_BT"), 68);
            }
            return false;
        }

        if ("doneok".equals(action)) {
            // Posted to the animator rather than run inline, so it runs later and not inside this
            // action call.
            Animator.instance.post(new FinishTask(this));
            return false;
        }

        if ("cancel".equals(action)) {
            // Aborts the running chain: queued requests are cancelled and later replies are
            // dropped.
            stopRequest();
            return false;
        }

        return true;
    }

    /**
     * The flow always opens on the language screen.
     */
    public final void onShow() {
        languageSelector = new LanguageSelector();
        languageScreen = Kuix.loadScreen("/language_s.xml", languageSelector);
        languageScreen.cleanUpWhenRemoved = true;
        dialog = languageScreen;
        showScreen();
    }

    private void requestNotifications() {
        requestPending = true;
        // The revision comes from GameConfig; sid is fixed at 30.
        final NameValue[] params = {new NameValue("rev", String.valueOf(GameConfig.instance.getRevision())), new NameValue("sid", String.valueOf(30))};
        this.notificationToken = new Object();
        final HttpRequest request = HttpRequest.get("http://api.game-server.example/getNotification.xml", params, null, null, false, false, this, notificationToken);
        WorkerQueue.getInstance().enqueue(request);
    }

    private void requestUserData() {
        requestPending = true;
        final String btAddress;
        // The bt_address pair is sent only for a non-empty address; otherwise that array slot is
        // null.
        final NameValue btAddressParam = ((btAddress = appContext.getBtAddress()) != null && !btAddress.equals("")) ? new NameValue("bt_address", btAddress) : null;

        try {
            new String(MainMidlet.PLATFORM.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final NameValue[] params = {new NameValue("mobile_platform", MainMidlet.PLATFORM), new NameValue("mobile_version", MainMidlet.CLIENT_VERSION_STR), btAddressParam, new NameValue("client_type", String.valueOf(2)), new NameValue("current_time", String.valueOf(MainMidlet.currentTimeMillis()))};

        // Every authenticated step builds the same basic-auth header from the nickname and
        // password held by this screen.
        final NameValue[] headers = {new NameValue("authorization", HttpUtil.basicAuth(nickname, password))};
        getUserToken = new Object();
        final HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/getUser.xml"), params, null, headers, false, false, this, getUserToken);
        WorkerQueue.getInstance().enqueue(request);
    }

    /**
     * Parses a status block followed by a heads element with head children; elements with other
     * names are skipped whole. heads is reset first, so a failed status leaves it null. It returns
     * the status error, or E_NO_HEADS when the list parsed but is empty, in which case heads is an
     * empty Vector rather than null.
     */
    private String parseHeads(final ResponseHolder holder) throws IOException, ParseException {
        heads = null;
        final XmlReader reader = new XmlReader();
        reader.open((InputStream) holder.getResult(), "UTF-8");
        final String err;
        if ((err = HttpUtil.parseStatus(reader)) == null) {
            reader.nextTag();
            reader.require(XmlPullParser.START_TAG, null, "heads");
            reader.nextTag();
            heads = new Vector();

            while (reader.getEventType() != XmlPullParser.END_TAG) {
                if ("head".equals(reader.getName())) {
                    final Record head = new Record();
                    head.readFields(reader);

                    // A head whose condition is 127 becomes 12 in mode 1, and in mode 2 becomes 12
                    // when clientUpdated is true or 0 otherwise; any other mode leaves it at 127.
                    if (head.getCondition() == 127) {
                        switch (mode) {
                            case 1:
                                head.setCondition((byte) 12);
                                break;
                            case 2:
                                head.setCondition(this.clientUpdated ? (byte) 12 : 0);
                                break;
                        }
                    }

                    heads.addElement(head);
                } else {
                    reader.skipSubTree();
                }
                // Moves to the next sibling start tag or to the closing heads tag, which ends the
                // loop.
                reader.nextTag();
            }

            if (heads.isEmpty()) {
                return Kuix.getMessage("E_NO_HEADS");
            }
        }

        return err;
    }

    /**
     * Same structure as parseHeads but for user entries; an empty friends list is not an error
     * here, so users may end up as an empty Vector.
     */
    private String parseUsers(final ResponseHolder holder) throws IOException, ParseException {
        users = null;
        final XmlReader reader = new XmlReader();
        reader.open((InputStream) holder.getResult(), "UTF-8");
        final String err;
        if ((err = HttpUtil.parseStatus(reader)) == null) {
            reader.nextTag();
            reader.require(XmlPullParser.START_TAG, null, "users");
            reader.nextTag();
            users = new Vector();

            while (reader.getEventType() != XmlPullParser.END_TAG) {
                if ("user".equals(reader.getName())) {
                    final User user = new User();
                    user.readFields(reader);
                    users.addElement(user);
                } else {
                    reader.skipSubTree();
                }
                reader.nextTag();
            }
        }

        return err;
    }

    /**
     * Under the lock, it drops replies when no chain is pending, turns a transport error into its
     * message, and otherwise dispatches on the token to parse the reply and queue the next
     * request. The finally block closes the result stream on every path, including the early
     * return. Any err left at the end stops the chain and is shown to the user.
     */
    public final void onResponse(final Object token, final ResponseHolder holder) throws IOException {
        synchronized (lock) {
            String err = null;

            try {
                if (!requestPending) {
                    return;
                }

                Exception requestError;
                if ((requestError = holder.getError()) != null) {
                    err = requestError.getMessage();
                } else if (token.equals(notificationToken)) {
                    if ((err = HttpUtil.parseResponse(holder)) == null) {
                        // A critical message from the config ends the chain with an alert whose
                        // action is "!exit"; no further request is queued.
                        if (GameConfig.instance.hasCriticalMessage()) {
                            new StringBuffer().append("Critical message: ").append(GameConfig.instance.getCriticalMessage()).toString();
                            Kuix.alert(GameConfig.instance.getCriticalMessage(), 8, "!exit", null);
                        } else {
                            switch (mode) {
                                case 1:
                                    Game.showMessage(Kuix.getMessage("ACT_ADD_USER"));
                                    requestPending = true;

                                    String nickname = this.nickname;
                                    String password = this.password;

                                    try {
                                        nickname = new String(this.nickname.getBytes("UTF-8"), "UTF-8");
                                        password = new String(this.password.getBytes("UTF-8"), "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    }

                                    String btAddress;
                                    NameValue btAddressParam;
                                    if ((btAddress = appContext.getBtAddress()) != null && !btAddress.equals("")) {
                                        btAddressParam = new NameValue("bt_address", btAddress);
                                    } else {
                                        btAddressParam = null;
                                    }
                                    // language is the value chosen in "selLang"; the bt_address
                                    // entry is null when no address is stored.
                                    final NameValue[] params = {new NameValue("nickname", nickname), new NameValue("password", password), new NameValue("mobile_version", MainMidlet.CLIENT_VERSION_STR), new NameValue("mobile_platform", MainMidlet.PLATFORM), new NameValue("language", language), btAddressParam};
                                    addUserToken = new Object();
                                    final NameValue[] headers = {new NameValue("content-type", "application/x-www-form-urlencoded")};
                                    // addUser is sent as a form-encoded POST, unlike the other
                                    // steps, which are GET requests.
                                    final HttpRequest request = HttpRequest.post(HttpUtil.buildUrl("/addUser.xml"), params, null, headers, null, false, false, this, addUserToken);
                                    WorkerQueue.getInstance().enqueue(request);
                                    break;
                                case 2:
                                    Game.showMessage(Kuix.getMessage("ACT_GET_USER"));
                                    requestUserData();
                                    break;
                                default:
                            }
                        }
                    }
                } else if (token.equals(addUserToken)) {
                    final XmlReader reader = new XmlReader();
                    reader.open((InputStream) holder.getResult(), "UTF-8");

                    // Only the status of the addUser reply is checked; on success the chain
                    // continues exactly as for sign-in.
                    if ((err = HttpUtil.parseStatus(reader)) == null) {
                        Game.showMessage(Kuix.getMessage("ACT_GET_USER"));
                        this.requestUserData();
                    }
                } else if (token.equals(getUserToken)) {
                    final XmlReader reader = new XmlReader();
                    reader.open((InputStream) holder.getResult(), "UTF-8");

                    if ((err = HttpUtil.parseStatus(reader)) == null) {
                        reader.nextTag();
                        // After the status, the reply must hold a user element; require throws
                        // otherwise, and the catch below turns that into E_UNEXPECTED.
                        reader.require(XmlPullParser.START_TAG, null, "user");
                        final User user = new User();
                        user.readFields(reader);
                        currentUser = user;
                        reader.nextTag();
                        // the server answers with the newest client version, e.g. "1.2.3"
                        final String maxVersion = reader.nextText();
                        // The version text is split on "." into byte parts and compared with the
                        // built-in client version.
                        final byte[] versionParts = ParseUtil.parseBytes(maxVersion, ".");
                        clientUpdated = VersionUtil.isUpToDate(MainMidlet.CLIENT_VERSION, versionParts);
                        new StringBuffer().append("Client updated=").append(clientUpdated).append(" Max=").append(maxVersion).append(" Current=").append(MainMidlet.CLIENT_VERSION_STR).toString();
                        System.out.println("Client updated=" + clientUpdated + " Max=" + maxVersion + " Current=" + MainMidlet.CLIENT_VERSION_STR);
                    }

                    // Reached on success only, because err is still null then.
                    if (err == null) {
                        Game.showMessage(Kuix.getMessage("ACT_GET_USER_HEADS"));
                        requestPending = true;
                        NameValue[] headers = {new NameValue("authorization", HttpUtil.basicAuth(nickname, password))};
                        getUserHeadsToken = new Object();
                        HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/getUserHeads.xml"), null, null, headers, false, false, this, getUserHeadsToken);
                        WorkerQueue.getInstance().enqueue(request);
                    }
                } else if (token.equals(getUserHeadsToken)) {
                    // On success parseHeads has filled heads; the friends request follows.
                    if ((err = this.parseHeads(holder)) == null) {
                        Game.showMessage(Kuix.getMessage("ACT_GET_FRIENDS"));
                        requestPending = true;
                        NameValue[] headers = {new NameValue("authorization", HttpUtil.basicAuth(nickname, password))};
                        getFriendsToken = new Object();
                        HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/getFriends.xml"), null, null, headers, false, false, this, getFriendsToken);
                        WorkerQueue.getInstance().enqueue(request);
                    }
                } else if (token.equals(getFriendsToken)) {
                    if ((err = this.parseUsers(holder)) == null) {
                        // last_update passes the stored profile timestamp, so the server can
                        // report news newer than it.
                        NameValue[] params = {new NameValue("last_update", String.valueOf(appContext.getTimeStamp()))};
                        NameValue[] headers = {new NameValue("authorization", HttpUtil.basicAuth(nickname, password))};
                        getNewsToken = new Object();
                        HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/getNews.xml"), params, null, headers, false, false, this, getNewsToken);
                        WorkerQueue.getInstance().enqueue(request);
                    }
                } else if (token.equals(getNewsToken)) {
                    final XmlReader reader = new XmlReader();
                    reader.open((InputStream) holder.getResult(), "UTF-8");

                    if ((err = HttpUtil.parseStatus(reader)) == null) {
                        reader.nextTag();
                        // A non-numeric count throws here and ends as E_UNEXPECTED through the
                        // catch below.
                        appContext.setNewNewsCount(Integer.parseInt(reader.nextText()));
                        appContext.save();
                    }

                    if (err == null) {
                        // requestPending is left true, so the forms stay blocked while the sync
                        // thread runs.
                        new Thread(new SyncTask(this)).start();
                    }
                }
            } catch (Throwable error) {
                LogStore.logError(error);
                err = Kuix.getMessage("E_UNEXPECTED");
            } finally {
                Object result;
                if ((result = holder.getResult()) instanceof InputStream) {
                    ((InputStream) result).close();
                }

            }

            // stopRequest takes the same lock again, which Java allows because the monitor is
            // reentrant.
            if (err != null) {
                stopRequest();
                Kuix.alert(err, 72);
            }

        }
    }

    /**
     * Cancels everything queued, not only this screen's current request, and clears the status
     * display and the pending flag.
     */
    private void stopRequest() {
        synchronized (lock) {
            WorkerQueue.getInstance().cancelAll();
            Game.hideStatus();
            requestPending = false;
        }
    }

    /**
     * These static accessors expose private state to other classes in the package, which receive
     * the screen as an argument.
     */
    static ProfileStore getAppContext(AccountScreen screen) {
        return screen.appContext;
    }

    static String getPassword(AccountScreen screen) {
        return screen.password;
    }

    static User getCurrentUser(AccountScreen screen) {
        return screen.currentUser;
    }

    static String getLanguage(AccountScreen screen) {
        return screen.language;
    }

    static Vector getHeads(AccountScreen screen) {
        return screen.heads;
    }

    static Vector getUsers(AccountScreen screen) {
        return screen.users;
    }

    static void abortRequest(AccountScreen screen) {
        screen.stopRequest();
    }
}
