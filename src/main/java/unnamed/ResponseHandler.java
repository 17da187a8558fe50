package unnamed;

import java.io.IOException;

/**
 * Receives the reply of an HttpRequest on the UI thread (NotifyResponseAction).
 */
public interface ResponseHandler {

	/**
	 * @param data
	 *            the data object given to the request.
	 * @param response
	 *            the reply: its error, or its result (a stream, or bytes when buffered).
	 */
	void onResponse(Object data, ResponseHolder response) throws IOException;
}
