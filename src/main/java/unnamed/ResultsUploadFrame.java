/*
 * Uploads the game results stored on the device, then refreshes the account from the server
 * through a fixed chain of requests. Confirming the prompt from onShow ("yes") posts the results,
 * and each successful reply in onResponse queues the next request: get user, get the changed
 * heads, get news, then get the notification. The results, head ids, stored heads and the server's
 * user and heads are kept in fields between these steps. The last reply builds a popup listing the
 * heads whose level or progress changed and copies the server data into the stored account. Any
 * failure along the chain ends loading, shows the message and closes the frame.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

public final class ResultsUploadFrame
  implements Callback, ResponseHandler
{
  /**
   * Read once when the class loads and sent as mobile_version with the get-user request.
   */
  private static String appVersion = KuixMIDlet.getDefault().getAppVersion();
  /**
   * Built in the final notification step and removed again in onHide.
   */
  private PopupBox resultsPopup;
  private ProfileStore session;
  /**
   * Set when "yes" starts the chain and cleared only by endLoading; while false, onResponse
   * ignores replies, so replies that arrive after a cancel or failure are dropped.
   */
  private boolean loading = false;
  /**
   * Each request gets a new Object, compared by identity, so a reply matches only the most recent
   * request of its kind.
   */
  private Object addResultsToken;
  private Object getUserToken;
  private Object getUserHeadsToken;
  private Object notificationToken;
  private Object getNewsToken;
  /**
   * The batch that was posted; it is removed from the session only after the server accepts it.
   */
  private Vector gameResults;
  /**
   * Comma list of distinct head ids from the posted results, with a trailing comma, for example
   * "5,7,".
   */
  private String headIds;
  /**
   * Stored head records from before the upload, keyed by Integer head id; buildResultsPopup
   * compares them with the server's heads.
   */
  private Hashtable headsById;
  /**
   * User and heads returned by the server; they are applied to the stored account only in the
   * final step.
   */
  private User user;
  private Vector heads;
  private final Object lock = new Object();

  public ResultsUploadFrame(ProfileStore session)
  {
    this.session = session;
  }

  public final void onResponse(Object token, ResponseHolder holder)
    throws IOException
  {
    synchronized (this.lock)
    {
      String message = null;
      try
      {
        // Returning here still runs the finally block, so the reply stream is closed.
        if (!this.loading) return;
        Exception e = holder.getError();
        if (e != null) message = e.getMessage();
        else if (token.equals(this.addResultsToken))
        {
          XmlReader reader = new XmlReader();
          reader.open((InputStream)holder.getResult(), "UTF-8");
          message = HttpUtil.parseStatus(reader);
          if (message == null)
          {
            // Stored results are removed and saved only once the server status is OK, so a failed
            // upload leaves them to send again.
            this.session.removeGameResults(this.gameResults);
            this.session.save();
            Game.showMessage(Kuix.getMessage("ACT_GET_USER"));
						{
							this.loading = true;
							NameValue[] params = new NameValue[2];
							params[0] = new NameValue("mobile_version", appVersion);
							params[1] = new NameValue("mobile_platform", MainMidlet.PLATFORM);
							NameValue[] headers = new NameValue[1];
							headers[0] = new NameValue("authorization", this.session.getAccountKey());
							this.getUserToken = new Object();
							HttpRequest getUserRequest = HttpRequest.get(HttpUtil.buildUrl("/getUser.xml"), params, null, headers, false, true, this, this.getUserToken);
							WorkerQueue.getInstance().enqueue(getUserRequest);
						}
          }
        }
        else if (token.equals(this.getUserToken))
        {
          XmlReader reader = new XmlReader();
          reader.open((InputStream)holder.getResult(), "UTF-8");
          message = HttpUtil.parseStatus(reader);
          if (message == null)
          {
            reader.nextTag();
            reader.require(XmlPullParser.START_TAG, null, "user");
            this.user = new User();
            this.user.readFields(reader);
          }
          if (message == null)
          {
            Game.showMessage(Kuix.getMessage("ACT_GET_USER_HEADS"));
						{
							this.loading = true;
							NameValue[] headParams = new NameValue[1];
							// Asks only for the heads that appeared in the uploaded results.
							headParams[0] = new NameValue("head_ids", this.headIds);
							NameValue[] headers = new NameValue[1];
							headers[0] = new NameValue("authorization", this.session.getAccountKey());
							this.getUserHeadsToken = new Object();
							HttpRequest getUserHeadsRequest = HttpRequest.get(HttpUtil.buildUrl("/getUserHeads.xml"), headParams, null, headers, false, true, this, this.getUserHeadsToken);
							WorkerQueue.getInstance().enqueue(getUserHeadsRequest);
						}
          }
        }
        else if (token.equals(this.getUserHeadsToken))
        {
          // Replaces heads with the server's list; buildResultsPopup compares it against
          // headsById.
          message = parseHeads(holder);
          if (message == null)
          {
            Game.showMessage(Kuix.getMessage("ACT_GET_NEWS"));
						{
							NameValue[] newsParams = new NameValue[1];
							// The session timestamp tells the server which news to count.
							newsParams[0] = new NameValue("last_update", String.valueOf(this.session.getTimeStamp()));
							NameValue[] headers = new NameValue[1];
							headers[0] = new NameValue("authorization", this.session.getAccountKey());
							this.getNewsToken = new Object();
							HttpRequest getNewsRequest = HttpRequest.get(HttpUtil.buildUrl("/getNews.xml"), newsParams, null, headers, false, true, this, this.getNewsToken);
							WorkerQueue.getInstance().enqueue(getNewsRequest);
						}
          }
        }
        else if (token.equals(this.getNewsToken))
        {
          XmlReader reader = new XmlReader();
          reader.open((InputStream)holder.getResult(), "UTF-8");
          message = HttpUtil.parseStatus(reader);
          if (message == null)
          {
            reader.nextTag();
            // The first element after the status holds the count as text; a non-numeric value
            // throws and is reported as E_UNEXPECTED.
            int newNewsCount = Integer.parseInt(reader.nextText());
            this.session.setNewNewsCount(newNewsCount);
            this.session.save();
          }
          if (message == null)
          {
            Game.showMessage(Kuix.getMessage("ACT_GET_NTF"));
						{
							this.loading = true;
							NameValue[] notificationParams = new NameValue[2];
							// This request uses a fixed absolute address instead of
							// HttpUtil.buildUrl and sends no authorization header.
							notificationParams[0] = new NameValue("rev", String.valueOf(GameConfig.instance.getRevision()));
							notificationParams[1] = new NameValue("sid", String.valueOf(30));
							this.notificationToken = new Object();
							HttpRequest notificationRequest = HttpRequest.get("http://api.game-server.example/getNotification.xml", notificationParams, null, null, false, true, this, this.notificationToken);
							WorkerQueue.getInstance().enqueue(notificationRequest);
						}
          }
        }
        else if (token.equals(this.notificationToken))
        {
          message = HttpUtil.parseResponse(holder);
          // Runs before the status check, so game tables refresh even when the notification
          // response reports a problem.
          this.session.refreshGameTables();
          if (message == null)
          {
            if (GameConfig.instance.hasCriticalMessage())
            {
              // The critical alert carries the "!exit" command, but the code still goes on to
              // build the results popup and save the account.
              Kuix.alert(GameConfig.instance.getCriticalMessage(), 8, "!exit", null);
            }
            // Loading ends before the popup is shown, so the status indicator is hidden and later
            // replies are ignored.
            endLoading();
            this.resultsPopup = buildResultsPopup();
            Kuix.getCanvas().getDesktop().addWidget(this.resultsPopup);
            Kuix.getCanvas().revalidateNow();
            User accountUser = this.session.getAccountUser();
            try {
							// A failure to store the heads is logged quietly so that the user data
							// is still copied and saved.
							accountUser.getHeadsCache().replaceAll(this.heads, false);
						}catch(Exception e1) { LogStore.logErrorQuiet(e1); }
            accountUser.copyFrom(this.user);
            accountUser.save();
          }
        }
      }
      catch (Exception e)
      {
        LogStore.logError(e);
        message = Kuix.getMessage("E_UNEXPECTED");
      } finally {
				Object result = holder.getResult();
				if(result instanceof InputStream) {
					((InputStream)result).close();
				}
			}
      // The failure path also closes the frame, unlike the friends screen, so a failed step leaves
      // the upload flow.
      if (message != null)
      {
        endLoading();
        Kuix.alert(message, 72);
        Kuix.getFrameHandler().removeFrame(this);
      }
    }
  }

  /**
   * For each head the server returned, the stored copy is looked up by the same id and an update
   * item is added when level or progress differs. For example, stored level 3 at 40 and server
   * level 3 at 55 adds an item, and identical values add none. The items are handed to the popup
   * through the provider.
   */
  private PopupBox buildResultsPopup()
  {
    User storeUser = this.session.getAccountUser();
    RankStatsProvider provider = new RankStatsProvider(this, storeUser, this.user);
    for (Enumeration e = this.heads.elements(); e.hasMoreElements(); )
    {
      Record head = (Record)e.nextElement();
      Record storeHead = (Record)this.headsById.get(new Integer(head.getHeadId()));
      if ((head.getLevel() != storeHead.getLevel()) || (head.getLevelProgress() != storeHead.getLevelProgress()))
      {
        provider.addItem("hdUpdsList", new HeadUpdateItem(this, storeHead, head));
      }
    }
    return (PopupBox)Kuix.loadWidget("/result_updates_pp.xml", provider);
  }

  /**
   * Reads a heads element whose head children each become a Record, skipping any other child, and
   * returns the status message (null on success). heads is replaced only when the status is OK.
   */
  private String parseHeads(ResponseHolder holder)
    throws IOException, ParseException
  {
    XmlReader reader = new XmlReader();
    reader.open((InputStream)holder.getResult(), "UTF-8");
    String message = HttpUtil.parseStatus(reader);
    if (message == null)
    {
      Record head = null;
      reader.nextTag();
      reader.require(XmlPullParser.START_TAG, null, "heads");
      reader.nextTag();
      this.heads = new Vector();
      while (reader.getEventType() != XmlPullParser.END_TAG)
      {
        if ("head".equals(reader.getName()))
        {
          head = new Record();
          head.readFields(reader);
          this.heads.addElement(head);
        }
        else
        {
          reader.skipSubTree();
        }
        reader.nextTag();
      }
    }
    return message;
  }

  private void endLoading()
  {
    synchronized (this.lock)
    {
      WorkerQueue.getInstance().cancelAll();
      Game.hideStatus();
      this.loading = false;
    }
  }

  public final boolean handleAction(Object messageCode, Object[] data)
  {
    try
    {
      if ("yes".equals(messageCode))
      {
        if (this.loading)
          return false;
        Game.showMessage(Kuix.getMessage("ACT_ADD_GRS"));
        try
        {
					{
						// Loads at most 1000 stored results.
						this.gameResults = this.session.loadGameResults(1000);
						this.loading = true;
						int size = this.gameResults.size();
						// Builds a body such as "count=2&gr0=<q0>&gr1=<q1>"; the capacity assumes
						// about 32 characters per result.
						StringBuffer content = new StringBuffer(size << 5);
						StringBuffer headIdsBuffer = new StringBuffer(size << 3);
						content.append("count").append('=').append(size);
						
						Vector loadedHeadIds = new Vector();
						Integer key = null;
						
						for (int i = 0; i < size; i++)
						{
							GameResult result = (GameResult)this.gameResults.elementAt(i);
							content.append('&').append("gr").append(i).append('=').append(result.getQueryPart());
							key = new Integer(result.getHeadId());
							// Head ids are sent once each with a trailing comma; head ids 5, 7,
							// 5 give "5,7,".
							if (!loadedHeadIds.contains(key))
							{
								headIdsBuffer.append(key).append(',');
								loadedHeadIds.addElement(key);
							}
						}
						try
						{
							User accountUser = this.session.getAccountUser();
							// If the stored heads cannot be read, the error is logged and the
							// upload still goes ahead.
							this.headsById = accountUser.getHeadsCache().getRecords(loadedHeadIds);
						}
						catch (Exception e)
						{
							LogStore.logError(e);
						}
						this.headIds = headIdsBuffer.toString();

						NameValue[] headers = new NameValue[2];
						headers[0] = new NameValue("authorization", this.session.getAccountKey());
						headers[1] = new NameValue("content-type", "application/x-www-form-urlencoded");
						this.addResultsToken = new Object();
						HttpRequest addResultsRequest = HttpRequest.post(HttpUtil.buildUrl("/addGameResults.xml"), null, content, headers, null, false, true, this, this.addResultsToken);
						WorkerQueue.getInstance().enqueue(addResultsRequest);
					}
        }
        catch (Exception e)
        {
          LogStore.logError(e);
					// The error popup is given the "back" command, the code handled below, which
					// closes this frame.
					PopupBox errorBox = Kuix.alert(Kuix.getMessage("E_UNEXPECTED"), 72);
          errorBox.setCommand("back");
        }
        return false;
      }
      if ("back".equals(messageCode))
      {
        Kuix.getFrameHandler().removeFrame(this);
        return false;
      }
      else if ("cancel".equals(messageCode))
      {
        // Cancelling stops the chain and clears queued requests before the frame is closed.
        endLoading();
        Kuix.getFrameHandler().removeFrame(this);
        return false;
      }
      else if ("showHead".equals(messageCode))
      {
        // data[0] is the HeadUpdateItem chosen in the results popup; the head is reloaded from the
        // stored cache, which by now holds the server's heads.
        int id = ((HeadUpdateItem)data[0]).getHeadId();
        Record headRecord = (Record)this.session.getAccountUser().getHeadsCache().getRecord(id);
        
        Kuix.getFrameHandler().removeFrame(this);
        Kuix.getFrameHandler().pushFrame(new HeadFrame(headRecord, this.session));
      }
    }
    catch (Exception e)
    {
      LogStore.logError(e);
    }
    // Only "yes", "back" and "cancel" return false; "showHead", unknown codes and caught
    // exceptions return true.
    return true;
  }

  public final void onShow()
  {
    // The prompt carries the number of stored results; its "yes" and "back" commands are handled
    // by handleAction.
    String resultCount = String.valueOf(this.session.getGameResultsCount());
    String prompt = Kuix.getMessage("ASK_GRU", new Object[] { resultCount });
    Kuix.alert(prompt, 784, "yes", "back");
  }

  public final void onHide()
  {
    UiUtils.removePopupBox(this.resultsPopup);
    // When the account user is not ready, an advert screen is shown as a popup after this frame
    // closes; a missing image is only printed.
    if (!this.session.getAccountUser().isReady())
    {
      try
      {
        Screen screen = Kuix.loadScreen("/advert_s.xml", this.session);
        ImageWidget logo = (ImageWidget)screen.findComponent("pic");
        logo.setImage(Image.createImage("/gh_head_splash.png"));
        Kuix.showPopupBox("ad", 7000, screen, null, "", null, "", "");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  public final void onLayoutChanged() {
    UiUtils.showPortraitForceScreen();
  }

  /**
   * Returns the new value with the change in brackets, adding percent signs when asked. For
   * example, old 40 and new 55 as a percentage give "55% [+15%]", old 5 and new 3 give "3 [-2]",
   * and equal values give only the value. A negative difference keeps its own minus sign, so '+'
   * is added only when the value rose.
   */
  static String formatDelta(ResultsUploadFrame results, boolean percentage, int oldValue, int newValue)
  {
    StringBuffer buf = new StringBuffer(32);
    buf.append(newValue);
    if (percentage)
    {
      buf.append('%');
    }
    if (newValue != oldValue)
    {
      buf.append(" [");
      if (newValue >= oldValue) buf.append('+');
      buf.append(newValue - oldValue);
      if (percentage) buf.append('%');
      buf.append("]");
    }
    return buf.toString();
  }
}
