package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;
import org.xmlpull.v1.XmlPullParser;

/**
 * News screen
 */
public final class NewsScreen extends BaseScreen implements ResponseHandler {

	/**
	 * The user profile.
	 */
	private ProfileStore profile;

	/**
	 * True while the getNews request is pending.
	 */
	private boolean requested = false;

	/**
	 * The getNews request id
	 */
	private Object request;

	/**
	 * Synchronization lock.
	 */
	private final Object lock = new Object();

	/**
	 * The news items.
	 */
	private NewsList newsItems = new NewsList();

	/**
	 * Creates the news screen.
	 * 
	 * @param profile
	 */
	public NewsScreen(ProfileStore profile) {
		super();
		this.profile = profile;
	}

	/**
	 * Called when the screen is started.
	 */
	public final void onShow() {
		// The dialog's buttons produce the "yes" and "back" action ids handled below.
		dialog = Kuix.loadScreen("/news_s.xml", newsItems);
        Kuix.alert(Kuix.getMessage("ASK_NEWS"), 784, "yes", "back");
        showScreen();
	}
	
	/**
	 * {@inheritDoc}.
	 */
	public final boolean handleAction(Object actionId, Object[] data) {
		// Get news
		if ("yes".equals(actionId)) {
			// Prevents a second enqueue; only resetLoading clears the flag.
			if (!requested) {
                //Show loading...
                Game.showMessage(Kuix.getMessage("ACT_GET_NEWS"));
	            requested = true;
		   		// Empty parameters give a URL with no query string.
		   		final NameValue[] params = new NameValue[0];
				final NameValue[] headers = new NameValue[] {
					new NameValue("authorization", profile.getAccountKey())
				};
				// A fresh object serves as the request id, matched by identity in onResponse.
				request = new Object();
				final HttpRequest httpRequest = HttpRequest.get(HttpUtil.buildUrl("/getNews.xml"), params, null, headers, false, true, this, request);
				WorkerQueue.getInstance().enqueue(httpRequest);
	        }
			return false;
	        
			// Open news details
		} else if ("select".equals(actionId)) {
			final NewsItem selected = (NewsItem) data[0];
			Kuix.getFrameHandler().pushFrame(new NewsItemFrame(profile, selected));
			return false;

			// Close
		} else if ("back".equals(actionId)) {
			Kuix.getFrameHandler().removeFrame(this);
			return false;
		}
		// Returns false for handled ids and true for any other.
		return true;
	}

	/**
	 * Parse the http response.
	 * 
	 * @param requestId
	 * @param responseHolder
	 */
	public final void onResponse(Object requestId, ResponseHolder responseHolder) throws IOException {
		synchronized (lock) {

			String error = null;
			try {
				// Reseted ?
				if (!requested) {
					// A response that arrives after resetLoading is dropped.
					return;
				}

				// Error
				final Exception exception = responseHolder.getError();
				if (exception != null) {
					error = exception.getMessage();
				}

				// News
				else if (requestId.equals(request)) {
					// Reads the content
					final XmlReader reader = new XmlReader();
					reader.open((InputStream) responseHolder.getResult(), "UTF-8");

					// Got an error ?
					error = HttpUtil.parseStatus(reader);
					if (error == null) {
						// parse news
						reader.nextTag();
						reader.require(XmlPullParser.START_TAG, null, "news");
						newsItems.parse(reader);
					}

					// OK
					if (error == null) {
						profile.setTimeStamp(MainMidlet.currentTimeMillis());
						profile.setNewNewsCount(0);
						profile.save();
						resetLoading();
					}
				}
			} catch (final Exception caught) {
				LogStore.logError(caught);
				error = Kuix.getMessage("E_UNEXPECTED");
			} finally {
				// The response stream is closed on every path, including errors.
				final Object result = responseHolder.getResult();
				if (result instanceof InputStream) {
					((InputStream) result).close();
				}
			}

			// Displays the error
			if (error != null) {
				// On error the loading state is cleared, the message shown and the screen closed.
				resetLoading();
				Kuix.alert(error, 72);
				Kuix.getFrameHandler().removeFrame(this);
			}
		}
	}

	/**
	 * Reset the screen loading and cancel request.
	 */
	private void resetLoading() {
		synchronized (lock) {
			WorkerQueue.getInstance().cancelAll();
			Game.hideStatus();
			requested = false;
		}
	}
}
