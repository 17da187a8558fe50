/*
 * Shows the account user's friend list and refreshes it from the server on request. An update
 * first posts any stored peer-to-peer friend ids through addP2PFriends, and the successful reply
 * to that post chains into loadFriends; with none stored, loadFriends runs directly. onResponse
 * matches each reply to its request by token and, on success, replaces the friends cache with the
 * parsed users. onResponse and endLoading both take lock, and the loading flag makes onResponse
 * ignore replies once the update has ended or been cancelled.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

public final class FriendsFrame extends BaseScreen
  implements ResponseHandler
{
  private ProfileStore session;
  /**
   * SavedRecord entries whose getValue supplies one friend id each; set from outside through
   * setP2pFriends and read only by addP2PFriends.
   */
  private Vector p2pFriends;
  private Vector serverFriends;
  /**
   * Set when a request is queued and cleared only by endLoading; while false, onResponse returns
   * without handling anything.
   */
  private boolean loading = false;
  /**
   * A new Object is made per request, and plain Object equality is identity, so only the reply to
   * the latest request of each kind matches its branch.
   */
  private Object addFriendsToken;
  private Object getFriendsToken;
  private final Object lock = new Object();

  public FriendsFrame(ProfileStore session) {
    this.session = session;
  }

  /**
   * Expects p2pFriends to have been set through setP2pFriends. Body is
   * count=N&user_ids=a,b,c&checksum=<lowercase hex>.
   */
  public final void addP2PFriends()
  {
    {
      this.loading = true;
      int size = this.p2pFriends.size();
      // Capacity is a guess of 16 characters per id; the buffers grow if it is short.
      StringBuffer uidList = new StringBuffer(size << 4);
      StringBuffer content;
      (content = new StringBuffer((size << 4) + 64)).append("count").append('=').append(size);
      content.append('&').append("user_ids").append('=');
      
      SavedRecord friend = null;
			for(int i=0;i<p2pFriends.size();i++)
			{
        friend = (SavedRecord)this.p2pFriends.elementAt(i);
        uidList.append(friend.getValue()).append(',');
      }
      // Drops the trailing comma, so ids a, b, c give "a,b,c" both in the body and as the start of
      // the checksum input.
      uidList.delete(uidList.length() - 1, uidList.length());
      content.append(uidList.toString());
      // checksum over the id list followed by a shared salt
      uidList.append("<CHECKSUM_SALT>");
      String checksum = DigestUtil.digestHex(uidList.toString()).toLowerCase();
      content.append('&').append("checksum").append('=').append(checksum);
      NameValue[] headers = new NameValue[2];
      headers[0] = new NameValue("authorization", this.session.getAccountKey());
      headers[1] = new NameValue("content-type", "application/x-www-form-urlencoded");
      // Replaces the old token so a late reply to an earlier post no longer matches.
      this.addFriendsToken = new Object();
      HttpRequest addFriendsRequest = HttpRequest.post(HttpUtil.buildUrl("/addP2PFriends.xml"), null, content, headers, null, false, true, this, this.addFriendsToken);
      WorkerQueue.getInstance().enqueue(addFriendsRequest);
    }
  }
  private void loadFriends() {
    this.loading = true;
    NameValue[] headers = new NameValue[1];
    headers[0] = new NameValue("authorization", this.session.getAccountKey());
    // The new token also means a reply to an earlier fetch no longer matches the get-friends
    // branch.
    this.getFriendsToken = new Object();
    HttpRequest getFriendsRequest = HttpRequest.get(HttpUtil.buildUrl("/getFriends.xml"), null, null, headers, false, true, this, this.getFriendsToken);
    WorkerQueue.getInstance().enqueue(getFriendsRequest);
  }

  public final void onResponse(Object token, ResponseHolder holder)
    throws IOException
  {
    synchronized (this.lock)
    {
      String message = null;
      try
      {
        // Returning here still runs the finally block, so the reply stream is closed even when the
        // reply is ignored.
        if (!this.loading) return;
        Exception e = holder.getError();
        if (e != null) message = e.getMessage();
        else if (token.equals(this.addFriendsToken))
        {
          XmlReader reader = new XmlReader();
          reader.open((InputStream)holder.getResult(), "UTF-8");
          message = HttpUtil.parseStatus(reader);
          if (message == null)
          {
            // Stored peer-to-peer friends are cleared and saved only after the server reports
            // success, and only then does the fetch start.
            this.session.clearP2pFriends();
            this.session.save();
            Game.showMessage(Kuix.getMessage("ACT_GET_FRIENDS"));
            loadFriends();
          }
        }
        else if (token.equals(this.getFriendsToken))
        {
          XmlReader reader = new XmlReader();
          reader.open((InputStream)holder.getResult(), "UTF-8");
          message = HttpUtil.parseStatus(reader);
          if (message == null)
          {
            reader.nextTag();
            // The list must open with a users element; otherwise require throws and the catch
            // reports E_UNEXPECTED.
            reader.require(XmlPullParser.START_TAG, null, "users");
            User user = null;
            reader.nextTag();
            this.serverFriends = new Vector();
            // Reads the children of users until its end tag; each user element becomes a User, and
            // any other element is skipped whole.
            while (reader.getEventType() != XmlPullParser.END_TAG)
            {
              if ("user".equals(reader.getName()))
              {
                user = new User();
                user.readFields(reader);
                this.serverFriends.addElement(user);
              }
              else
              {
                reader.skipSubTree();
              }
              reader.nextTag();
            }
          }
          if (message == null)
          {
            User storeUser = this.session.getAccountUser();
            RecordCache storeCache = storeUser.getFriendsCache();
            storeCache.replaceAll(this.serverFriends, true);
            // The success path ends loading itself, because message stays null and the failure
            // path below is skipped.
            endLoading();
						Kuix.alert(Kuix.getMessage("UPDATE_OK"), 66);
          }
        }
      }
      catch (Exception e)
      {
        LogStore.logError(e);
        message = Kuix.getMessage("E_UNEXPECTED");
      } finally {
        Object result = holder.getResult();
				if (result instanceof InputStream) {
					((InputStream)result).close();
				}
			}
      // Any transport error, bad status or exception ends loading, which also cancels queued
      // requests, and shows the message.
      if (message != null)
      {
        endLoading();
        Kuix.alert(message, 72);
      }
    }
  }
  private void endLoading() {
    synchronized (this.lock)
    {
      // Cancels everything in the shared worker queue, not only this screen's requests.
      WorkerQueue.getInstance().cancelAll();
      Game.hideStatus();
      this.loading = false;
    }
  }

  public final boolean handleAction(Object messageCode, Object[] data)
  {
    try
    {
      boolean processed = false;
      // Both sort codes return false at once; the numbers passed to sortFriends are used as they
      // stand.
      if ("nnSort".equals(messageCode))
      {
        this.session.getAccountUser().sortFriends(2);
        processed = true;
      }
      if ("rpSort".equals(messageCode))
      {
        this.session.getAccountUser().sortFriends(3);
        processed = true;
      }
      if (processed) return false;
      if ("update".equals(messageCode))
      {
        String prompt = Kuix.getMessage("ASK_UPDATE");
        // The alert is given "upSb", the code handled by the next branch, so the update starts
        // only after confirmation.
        Kuix.alert(prompt, 784, "upSb", null);
      }
      else if ("upSb".equals(messageCode))
      {
        // A second update is refused while one is still loading.
        if (this.loading) return false;
        this.p2pFriends = null;
        this.serverFriends = null;
        // With stored peer-to-peer friends these are sent first; otherwise the list is fetched
        // directly.
        if (this.session.getP2pFdsCount() > 0)
        {
          Game.showBusy();
          Animator.instance.post(new SendP2pFriendsAction(this));
        }
        else
        {
          Game.showMessage(Kuix.getMessage("ACT_GET_FRIENDS"));
          loadFriends();
        }
      }
      else if ("select".equals(messageCode))
      {
        // data[0] must be the chosen User; a wrong type throws ClassCastException, which is
        // logged.
        User user = (User)data[0];
        Kuix.getFrameHandler().pushFrame(new UserProfileFrame(this.session, user));
      }
      else if ("cancel".equals(messageCode))
      {
        endLoading();
      }
      else if ("back".equals(messageCode)) {
        Kuix.getFrameHandler().removeFrame(this);
      }
      else return true;
    }
    catch (Exception e) {
      LogStore.logError(e);
    }
    return false;
  }

  public final void onShow()
  {
    try
    {
      User user = this.session.getAccountUser();
      RecordCache storeCache = user.getFriendsCache();
      // A reload failure is logged, and the screen is still built.
      storeCache.reloadAll();
      storeCache.putMapping("friendsMap", null);
    } catch (Throwable throwable) { LogStore.logError(throwable); }

    // dialog must be set before showScreen displays it.
    this.dialog = Kuix.loadScreen("/friends_s.xml", this.session);

    showScreen();
  }
  public final void onHide() {
    User user = this.session.getAccountUser();
    RecordCache storeCache = user.getFriendsCache();
    // Drops the cached friend records when the screen leaves; onShow reloads them.
    storeCache.clearCache();
    super.onHide();
  }

  /**
   * Static so code holding only a frame reference can supply the list before calling
   * addP2PFriends; it returns the list it stored.
   */
  static Vector setP2pFriends(FriendsFrame frame, Vector p2pFriends) {
    return frame.p2pFriends = p2pFriends;
  }

  static ProfileStore getSession(FriendsFrame frame) {
    return frame.session;
  }
}
