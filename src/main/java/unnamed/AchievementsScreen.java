/*
 * Screen that, after the user confirms a prompt, downloads the account's achievements over HTTP,
 * parses the XML reply into achievementList and lets the user re-sort it. handleAction starts the
 * request on "yes" and puts it on the shared WorkerQueue with this object as the response handler,
 * so onResponse runs on whatever thread delivers the reply. The loading flag and requestToken tie
 * a reply to the request still pending, and lock serialises reply handling with stopLoading. Any
 * failure ends loading, shows an alert and removes the frame.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public final class AchievementsScreen extends BaseScreen implements ResponseHandler {
    private ProfileStore session;
    private boolean loading;
    /**
     * A new object for each request; onResponse parses a reply only when its token equals this
     * one.
     */
    private Object requestToken;
    private final Object lock;
    /**
     * Model the loaded screen is bound to; parse fills it and sort reorders it in place.
     */
    private AchievementStats achievementList;

    public AchievementsScreen(ProfileStore session) {
        this.loading = false;
        this.lock = new Object();
        this.achievementList = new AchievementStats();
        this.session = session;
    }

    public final boolean handleAction(Object command, Object[] args) {
        if ("yes".equals(command)) {
            // A second "yes" while a request is pending is ignored, so only one request is in
            // flight.
            if (!loading) {
                Game.showMessage(org.kalmeo.kuix.core.Kuix.getMessage("ACT_GET_ACH"));
                this.loading = true;
                final NameValue[] params = {new NameValue("earned_only", "false")};
                // The account key from the session is sent as the authorization header value.
                final NameValue[] headers = {new NameValue("authorization", session.getAccountKey())};
                requestToken = new Object();
                final HttpRequest req = HttpRequest.get(HttpUtil.buildUrl("/getAchievements.xml"), params, null, headers, false, true, this, requestToken);
                WorkerQueue.getInstance().enqueue(req);
            }

            // Returning false reports the command as handled; only commands not matched here
            // return true.
            return false;
        } else if ("back".equals(command)) {
            org.kalmeo.kuix.core.Kuix.getFrameHandler().removeFrame(this);
            return false;
        } else if ("nameSort".equals(command)) {
            // The command picks sort field 0, 1 or 2; a freshly parsed reply is sorted by field 1.
            achievementList.sort("achievements", 0);
            return false;
        } else if ("rpSort".equals(command)) {
            achievementList.sort("achievements", 1);
            return false;
        } else if ("isEarnedSort".equals(command)) {
            achievementList.sort("achievements", 2);
            return false;
        } else {
            return true;
        }
    }

    public final void onShow() {
        dialog = org.kalmeo.kuix.core.Kuix.loadScreen("/achievements_s.xml", achievementList);
        // The prompt's "yes" and "back" answers come back through handleAction as commands.
        org.kalmeo.kuix.core.Kuix.alert(org.kalmeo.kuix.core.Kuix.getMessage("ASK_ACH"), 784, "yes", "back");
        showScreen();
    }

    public final void onResponse(Object token, ResponseHolder response) throws IOException {
        synchronized (lock) {
            String errMsg = null;

            try {
                if (!loading) {
                    // received a response for a request that is no longer used
                    return;
                }

                final Exception ex = response.getError();
                if (ex != null) {
                    errMsg = ex.getMessage();
                } else {
                    // A reply whose token differs from requestToken is skipped and leaves loading
                    // set.
                    if (token.equals(requestToken)) {
                        final XmlReader reader = new XmlReader();
                        reader.open((InputStream) response.getResult(), "UTF-8");
                        // A null result lets parsing go on; any other value becomes the error
                        // shown below.
                        errMsg = HttpUtil.parseStatus(reader);
                        if (errMsg == null) {
                            reader.nextTag();
                            // The element after the status must be an achievements start tag;
                            // require throws otherwise, and the catch below turns that into the
                            // generic error.
                            reader.require(XmlPullParser.START_TAG, null, "achievements");
                            achievementList.parse(reader);
                            achievementList.sort("achievements", 1);
                        }

                        if (errMsg == null) {
                            stopLoading();
                        }
                    }
                }
            } catch (Exception ex) {
                LogStore.logError(ex);
                errMsg = org.kalmeo.kuix.core.Kuix.getMessage("E_UNEXPECTED");
            } finally {
                // Runs on every path, including the early return for a reply that arrives after
                // loading ended, so the stream is always closed.
                Object result = response.getResult();
                if (result instanceof InputStream) {
                    ((InputStream) result).close();
                }
            }

            if (errMsg != null) {
                // stopLoading takes lock again; Java monitors are reentrant, so this does not
                // block.
                stopLoading();
                org.kalmeo.kuix.core.Kuix.alert(errMsg, 72);
                org.kalmeo.kuix.core.Kuix.getFrameHandler().removeFrame(this);
            }
        }
    }

    /**
     * Cancels all work on the queue and clears loading, so any reply that still arrives is dropped
     * by the check in onResponse.
     */
    private void stopLoading() {
        synchronized (lock) {
            WorkerQueue.getInstance().cancelAll();
            Game.hideStatus();
            loading = false;
        }
    }
}
