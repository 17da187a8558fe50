/*
 * Lists the account user's heads, sorts them on command, and assigns a new head from a code
 * entered in a popup. handleAction checks that the code is 12 to 14 characters, sets active, and
 * queues a GET to /assignUserHead.xml on the shared WorkerQueue under a fresh pendingRequestId
 * token. onResponse later parses the XML reply, stores the returned head in the heads cache and
 * reports success or the error. The lock and the active flag are shared by onResponse and
 * resetState, so a reply that arrives after a cancel or a finished assignment is dropped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

public final class AddHeadForm extends BaseScreen implements ResponseHandler {

    private ProfileStore app;
    private boolean active;
    /**
     * Token of the latest assignment request; onResponse reads a result only when its requestId
     * equals this object, so replies to earlier requests are ignored.
     */
    private Object pendingRequestId;
    private final Object lock;

    public AddHeadForm(ProfileStore app) {
        this.active = false;
        this.lock = new Object();
        this.app = app;
    }

    /**
     * Success resets state and alerts ASSIGN_OK with code 66; a transport error or a status
     * message resets and alerts with code 72; any exception becomes E_UNEXPECTED.
     */
    public final void onResponse(Object requestId, ResponseHolder response) throws IOException {
        synchronized (lock) {
            String errorMsg = null;
            try {
                // The early return still passes through finally, so the stream of a discarded
                // reply is closed.
                if (!active) {
                    return;
                }
                Exception error;
                if ((error = response.getError()) != null) {
                    errorMsg = error.getMessage();
                } else if (requestId.equals(pendingRequestId)) {
                    XmlReader parser;
                    (parser = new XmlReader()).open((InputStream) response.getResult(), "UTF-8");
                    // parseStatus gives null for a good status; otherwise its message becomes
                    // errorMsg and no head is read.
                    if ((errorMsg = HttpUtil.parseStatus(parser)) == null) {
                        parser.nextTag();
                        parser.require(XmlPullParser.START_TAG, null, "head");
                        Record head;
                        (head = new Record()).readFields(parser);
                        this.app.getAccountUser().getHeadsCache().saveRecord(head);
                    }
                    if (errorMsg == null) {
                        resetState();
                        Kuix.alert(Kuix.getMessage("ASSIGN_OK"), 66);
                    }
                }
            } catch (Exception ex) {
                LogStore.logError(ex);
                errorMsg = Kuix.getMessage("E_UNEXPECTED");
            } finally {
                // Runs on every path, so an InputStream result is closed exactly here and nowhere
                // else in this method.
                Object result;
                if ((result = response.getResult()) instanceof InputStream) {
                    ((InputStream) result).close();
                }
            }
            if (errorMsg != null) {
                resetState();
                Kuix.alert(errorMsg, 72);
            }
        }
    }

    /**
     * Cancels every queued request, not only this screen's, then hides the status and clears
     * active.
     */
    private void resetState() {
        synchronized (lock) {
            WorkerQueue.getInstance().cancelAll();
            Game.hideStatus();
            this.active = false;
        }
    }

    /**
     * Returns false when a command is handled and true only for an unknown command; the sort
     * commands pass keys 0, 1, 2, 4, 5, 6, 7 and 8 to sortHeads, and key 3 is not used here.
     */
    public final boolean handleAction(Object commandId, Object[] params) {
        boolean handled = false;
        if ("nameSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(0);
            handled = true;
        }
        if ("groupSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(1);
            handled = true;
        }
        if ("levelSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(2);
            handled = true;
        }
        if ("toughSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(4);
            handled = true;
        }
        if ("swiftSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(5);
            handled = true;
        }
        if ("cleverSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(6);
            handled = true;
        }
        if ("statTotalSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(7);
            handled = true;
        }
        if ("conditionSort".equals(commandId)) {
            this.app.getAccountUser().sortHeads(8);
            handled = true;
        }
        // Stops after any sort command so it never falls through to the other commands.
        if (handled) {
            return false;
        }
        if ("select".equals(commandId)) {
            // params[0] must be the Record of the selected list item.
            Record record = (Record) params[0];
            HeadFrame form = new HeadFrame(record, this.app);
            Kuix.getFrameHandler().pushFrame(form);
            return false;
        }
        if ("btn1Action".equals(commandId)) {
            Kuix.showPopupBox("/add_head_pp.xml", (Entity) null);
            return false;
        }
        if ("ahsb".equals(commandId)) {
            // A second submit is ignored while a request is pending.
            if (this.active) {
                return false;
            }
            String code;
            // the code must be 12 to 14 characters long
            String error = (((code = ParseUtil.trimToString(params[0])).length() < 12 || code.length() > 14) ? new StringBuffer().append(Kuix.getMessage("INV_DT")).append(": ").append(Kuix.getMessage("FIELD_INV_RNG", new Object[]{String.valueOf(12), String.valueOf(14)})).toString() : null);
            // Example: a 13-character code leaves error null; an 11- or 15-character code gives
            // the INV_DT text, ": ", then FIELD_INV_RNG filled with 12 and 14, shown with code 68.
            if (error == null) {
                Game.showMessage(Kuix.getMessage("ACT_ASSIGN_USER_HEAD"));
                this.active = true;
                NameValue[] query;
                NameValue[] headers;
                (query = new NameValue[1])[0] = new NameValue("dog_tag_code", code);
                (headers = new NameValue[1])[0] = new NameValue("authorization", this.app.getAccountKey());
                // A new token per submit ties onResponse to this request only.
                this.pendingRequestId = new Object();
                HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/assignUserHead.xml"), query, null, headers, false, true, this, this.pendingRequestId);
                WorkerQueue.getInstance().enqueue(request);
            } else {
                Kuix.alert(error, 68);
            }
            return false;
        }
        if ("cancel".equals(commandId)) {
            resetState();
            return false;
        }
        if ("back".equals(commandId)) {
            Kuix.getFrameHandler().removeFrame(this);
            return false;
        }
        if ("goShop".equals(commandId)) {
            Kuix.getFrameHandler().pushFrame(new MoreHeadzFrame(app));
            return false;
        }
        return true;
    }

    public final void onShow() {
        this.app.getAccountUser().getHeadsCache().putMapping("headsMap", null);
        this.dialog = Kuix.loadScreen("/headz_s.xml", this.app.getAccountUser());
        ((TextLabel) this.dialog.findComponent("btn1Text")).setText(Kuix.getMessage("ADD_HEAD"));
        this.showScreen();
    }
}
