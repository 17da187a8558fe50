package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kalmeo.kuix.core.Kuix;

/**
 * Http request entry.
 */
public final class HttpRequest implements Action {

	/**
	 * True if the http bridge will be used for http requests.
	 */
	private static boolean useBridge = false;

	/**
	 * handler data object.
	 */
	private Object data = null;

	/**
	 * The url.
	 */
	private String url = null;

	/**
	 * The http method.
	 */
	private String method = null;

	/**
	 * The parameters.
	 */
	private NameValue[] parameters = null;

	/**
	 * The raw body.
	 */
	private StringBuffer body = null;

	/**
	 * The headers.
	 */
	private NameValue[] headers = null;

	/**
	 * The multipart object.
	 */
	private Multipart multipart = null;

	/**
	 * True to buffer the response.
	 */
	private boolean buffered = false;

	/**
	 * The response listener.
	 */
	private ResponseHandler listener = null;

	/**
	 * True to cancel the request.
	 */
	private boolean cancelled = false;

	/**
	 * The body bytes length to upload.
	 */
	private int bodyLength = 0;

	/**
	 * The response content length.
	 */
	private int contentLength = 0;

	/**
	 * The number of bytes sent.
	 */
	private int bytesSent = 0;

	/**
	 * The number of bytes received.
	 */
	private int bytesReceived = 0;

	/**
	 * True to handle the unauthorized response by ourself.
	 */
	private boolean handleUnauthorized = false;

	/**
	 * Enables or disables the use of the http bridge.
	 * 
	 * @param useBridge
	 */
	public static void setBridgeEnabled(boolean useBridge) {
		HttpRequest.useBridge = useBridge;
	}

	/**
	 * Creates an HttpRequest to execute a http get.
	 * 
	 * @param url
	 *            The url.
	 * @param parameters
	 *            The request parameters.
	 * @param body
	 *            Ignored.
	 * @param headers
	 *            The http headers.
	 * @param buffered
	 *            True if the result is buffered.
	 * @param handleUnauthorized
	 *            True to handle the unauthorized response.
	 * @param listener
	 *            The response listener.
	 * @param data
	 *            The data object.
	 * @return The new created {@link HttpRequest}.
	 */
	public static HttpRequest get(String url, NameValue[] parameters, StringBuffer body, NameValue[] headers, boolean buffered, boolean handleUnauthorized, ResponseHandler listener, Object data) {
		// The body argument is dropped and no multipart is set, so a GET only ever carries its
		// parameters in the query string.
		return create("GET", url, parameters, null, headers, null, buffered, handleUnauthorized, listener, data);
	}

	/**
	 * Creates an HttpRequest to execute a http post.
	 * 
	 * @param url
	 *            The url.
	 * @param parameters
	 *            The request parameters, sent as the body when body is null.
	 * @param body
	 *            The request body.
	 * @param headers
	 *            The http headers.
	 * @param multipart
	 *            Ignored.
	 * @param buffered
	 *            Ignored.
	 * @param handleUnauthorized
	 *            Ignored.
	 * @param listener
	 *            The response listener.
	 * @param data
	 *            The data object.
	 * @return The new created {@link HttpRequest}.
	 */
	public static HttpRequest post(String url, NameValue[] parameters, StringBuffer body, NameValue[] headers, Multipart multipart, boolean buffered, boolean handleUnauthorized, ResponseHandler listener, Object data) {
		// Multipart is dropped, buffered is forced to false and handleUnauthorized to true, whatever
		// the caller passes.
		return create("POST", url, parameters, body, headers, null, false, true, listener, data);
	}

	/**
	 * Creates an http request.
	 * 
	 * @param method
	 *            The http method.
	 * @param url
	 *            The url.
	 * @param parameters
	 *            The request parameters.
	 * @param body
	 *            The request body.
	 * @param headers
	 *            The request headers.
	 * @param multipart
	 *            The multipart data.
	 * @param buffered
	 *            True to buffer the incomming stream.
	 * @param handleUnauthorized
	 *            True to handle the unauthorized response.
	 * @param listener
	 *            The response listener.
	 * @param data The data object.
	 * @return The new created {@link HttpRequest}.
	 */
	private static HttpRequest create(String method, String url, NameValue[] parameters, StringBuffer body, NameValue[] headers, Multipart multipart, boolean buffered, boolean handleUnauthorized, ResponseHandler listener, Object data) {
		HttpRequest request = new HttpRequest();
		request.method = method;
		request.url = url;
		request.parameters = parameters;
		request.body = body;
		request.headers = headers;
		request.multipart = multipart;
		request.buffered = buffered;
		request.handleUnauthorized = handleUnauthorized;
		request.listener = listener;
		request.data = data;
		return request;
	}

	/**
	 * Construct a new {@link HttpRequest}.
	 */
	private HttpRequest() {
		super();
	}

	/**
	 * Cancels the request.
	 */
	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Writes the given data.
	 * 
	 * @param outputStream
	 * @param data
	 * @throws IOException
	 */
	private void writeBody(OutputStream outputStream, byte[] data) throws IOException {
		if (cancelled) {
			return;
		}
		// Writes the data
		if (data.length > 512) {
			// Bodies over 512 bytes go out in 512-byte steps so a cancel can stop the upload
			// between steps; 1300 bytes go as 512, 512, 276, and then a step of 0 ends the loop.
			int position = 0;
			int nbByteToWrite = 0;

			// Writes 512 byte per step
			do {
				nbByteToWrite = Math.min(512, data.length - position);
				if (nbByteToWrite > 0) {
					outputStream.write(data, position, nbByteToWrite);
					position += nbByteToWrite;
					bytesSent += nbByteToWrite;

					if (listener != null) {
					}
				}

			} while (cancelled == false && nbByteToWrite > 0);
		} else {
			outputStream.write(data);
			bytesSent += data.length;

			if (listener != null) {
			}
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean execute() {
		// The response holder
		final ResponseHolder responseHolder = new ResponseHolder();

		// Executes the request
		try {
			// Bridge
			if (useBridge) {
				// When the bridge is enabled there is no fallback to a direct connection; a bridge
				// failure becomes an error.
				if (!tryBridge(responseHolder)) {
					throw new Exception(Kuix.getMessage("BRIDGE_NOT_FOUND"));
				}
			} else {
				send(responseHolder);
			}
			// Status code
			if (HttpConnection.HTTP_OK != responseHolder.statusCode) {
				// Any status other than 200 becomes an exception with a localized message, which
				// the catch below stores in responseHolder.error.
				String errorMessage;
				// Checks if authentification needed
				if (HttpConnection.HTTP_UNAUTHORIZED == responseHolder.statusCode) {
					// 401 is tested before the 4xx range because it falls inside it; the
					// ShowNewPasswordAction is posted in addition to the error, not instead of it.
					if (handleUnauthorized) {
						Animator.instance.post(new ShowNewPasswordAction(this));
					}
					errorMessage = Kuix.getMessage("E_HTTP_3");
				}
				// Server error
				else if (HttpConnection.HTTP_INTERNAL_ERROR <= responseHolder.statusCode) {
					// 500 and above keep the status in the message, e.g. "[503]".
					errorMessage = Kuix.getMessage("E_HTTP_4") + " [" + responseHolder.statusCode + "]";
				}
				// Bad request
				else if (HttpConnection.HTTP_BAD_REQUEST <= responseHolder.statusCode) {
					errorMessage = Kuix.getMessage("E_HTTP_5");
				}
				// Unknown error
				else {
					// Reached for any status below 400 other than 200, such as 204 or 302.
					errorMessage = Kuix.getMessage("E_HTTP_2") + " [" + responseHolder.statusCode + "]";
				}
				throw new Exception(errorMessage);
			}

			// Returns the result
			return true;
		} catch (final SecurityException caught) {
			// Security and IO failures are mapped to localized messages without logging; only
			// other throwables are logged below.
			final String errorMessage = Kuix.getMessage("E_SEC", new String[] { "Network" });
			responseHolder.error = new Exception(errorMessage);
		} catch (final IOException caught) {
			final String errorMessage = Kuix.getMessage("E_HTTP_1");
			responseHolder.error = new Exception(errorMessage);
		} catch (final Throwable caught) {
			LogStore.logError(caught);
			// A throwable without a message still gives an error with text, so no listener takes
			// the failure for a success.
			responseHolder.error = new Exception(caught.getMessage() != null ? caught.getMessage() : caught.toString());
		}

		// Notifies the listener
		finally {
			// Posted on every path, success or failure, so the listener is always notified through
			// the dispatcher; execute itself always returns true.
			Animator.instance.post(new NotifyResponseAction(this, responseHolder));
		}
		return true;
	}

	/**
	 * Encodes the request parameters
	 * 
	 * @return The request parameters encoded.
	 */
	private StringBuffer encodeParams() {
		final StringBuffer content;

		// If no parameter just copy the specified StringBuffer, it is the
		// content of a POST request
		if (this.body != null) {
			// A raw body takes precedence, and parameters are then ignored even when set; the same
			// buffer is returned, not a new one.
			content = this.body;
			
		// Otherwise we create an empty StringBuffer that will contain all
		// parameters (URL parameters for GET request and content for POST
		// request)
		} else {		
			content = new StringBuffer();
			if (parameters != null && parameters.length > 0) {
				for (int i = 0; i < parameters.length; i++) {
					// Null entries are skipped.
					if (parameters[i] != null) {
						if (content.length() > 0) {
							content.append("&");
						}
						content.append(UrlEncoder.encode(parameters[i].getName()));
						content.append("=");
						content.append(UrlEncoder.encode(parameters[i].getValue()));
					}
				}
			}
		}
		return content;
	}

	/**
	 * Creates the url, and adds the parameters if this is a GET request.
	 * 
	 * @param content
	 *            the encoded parameters
	 * @return the url
	 */
	private StringBuffer buildUrl(StringBuffer content) {
		final StringBuffer urlBuffer = new StringBuffer(this.url);
		// Only GET puts the parameters in the URL, and "?" is added only when there are some: "/x"
		// with "a=1&b=2" gives "/x?a=1&b=2".
		if ("GET".equals(this.method) && content.length() > 0) {
			urlBuffer.append("?");
			urlBuffer.append(content.toString());
		}
		return urlBuffer;
	}

	/**
	 * Sends the request.
	 * 
	 * @param responseHolder
	 * @throws IOException
	 */
	private void send(ResponseHolder responseHolder) throws IOException {
		// Opens the connection
		HttpConnection connection = null;
		try {
			// Builds the body
			final StringBuffer values = encodeParams();

			// Builds the URL
			final StringBuffer urlBuffer = buildUrl(values);

			// Opens the connection
			connection = (HttpConnection) Connector.open(urlBuffer.toString());
			// Method and headers must be set while the HttpConnection is still in its setup state,
			// before the output stream or the response code are requested.
			connection.setRequestMethod(method);

			// Sets the headers
			if (headers != null) {
				String value = null;
				for (int i = 0; i < headers.length; i++) {
					if (headers[i] != null) {
						value = headers[i].getValue();
						if (value != null) {
							// Headers whose value is null are not sent.
							connection.setRequestProperty(headers[i].getName(), value);
						}
					}
				}
			}

			// Cancelled ?
			if (cancelled) {
				return;
			}

			// Connects and sends the request for POST method
			if ("POST".equals(method)) {
				OutputStream outputStream = null;
				try {
					// Gets the output stream and open the HTTP connection
					outputStream = connection.openOutputStream();

					// Multipart bodies are not supported
					if (multipart != null) {
						throw new IllegalArgumentException("Multipart not supported!");
					}

					// Encode the content
					else {
						// Non-null but empty parameters still pass this check and post an empty
						// body.
						if (body != null || parameters != null) {
							// getBytes() uses the platform default encoding.
							final byte[] data = values.toString().getBytes();
							// Sets the request data
							bodyLength = data.length;
							writeBody(outputStream, data);
						} else {
							throw new IOException("No data to POST - either prepared args, input args or multipart must be non-null");
						}
					}
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (final IOException ignored) {
							// eat the exception
						}
					}
				}
			}

			// Cancelled ?
			if (cancelled) {
				return;
			}

			// Sets the headers
			readHeaders(connection, responseHolder);

			// Gets the response code
			responseHolder.statusCode = connection.getResponseCode();

			// No error reading response if response code is ok
			if (HttpConnection.HTTP_OK == responseHolder.statusCode) {
				// Cancelled ?
				if (cancelled) {
					return;
				}

				// Gets the content type and charset
				responseHolder.contentType = connection.getHeaderField("content-type");
				if (responseHolder.contentType == null) {
					// With no content-type, XML in utf-8 is assumed.
					responseHolder.contentType = "application/xml";
					responseHolder.charset = "utf-8";
				} else {
					// Extract content type and charset
					final int semiColumn = responseHolder.contentType.indexOf(';');
					if (semiColumn >= 0) {
						// "text/xml; charset=\"UTF-8\"" yields contentType "text/xml" and charset
						// "UTF-8"; a parameter without "=" is rejected.
						responseHolder.charset = responseHolder.contentType.substring(semiColumn + 1).trim();
						final int equals = responseHolder.charset.indexOf('=');
						if (equals >= 0) {
							responseHolder.charset = responseHolder.charset.substring(equals + 1).trim();

							// Remove quotes if present
							if (responseHolder.charset.startsWith("\"") && responseHolder.charset.endsWith("\"") || responseHolder.charset.startsWith("'") && responseHolder.charset.endsWith("'")) {
								responseHolder.charset = responseHolder.charset.substring(1, responseHolder.charset.length() - 1);
							}
						} else {
							throw new IOException("Missing charset value: " + responseHolder.charset);
						}
						responseHolder.contentType = responseHolder.contentType.substring(0, semiColumn).trim();
					}

					// Checks charset
					if (responseHolder.charset != null && !"utf-8".equals(responseHolder.charset.toLowerCase())) {
						throw new IOException("Unsupported charset: " + responseHolder.charset);
					}
				}

				// Reads the body before the connection is closed; others get a stream over it.
				final byte[] data = readBody(connection);
				responseHolder.result = buffered ? data : new ByteArrayInputStream(data);
			}
		} finally {
			// Runs on every path, including the early returns on cancel.
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * @return Returns true if the bridge as managed the request.
	 */
	private boolean tryBridge(final ResponseHolder responseHolder) {
		// If currently searching, return found = false and display a warning to the user
		if (BluetoothBridge.getInstance().isRunning()) {
			// A search in progress counts as failure, so execute reports BRIDGE_NOT_FOUND after
			// this notice.
			UiUtils.postNotice(Kuix.getMessage("BRG_SRCH_PND"), 68);
			
			// If the bridge is not found
		} else if (!BluetoothBridge.getInstance().isBridgeFound()) {
			// Nothing
			
			// Else we can try
		} else {
			// Get method (GET then params are values to add to URL string)
			if (method.equals("GET") || method.equals("POST")) {
				// Builds the body
				final StringBuffer values = encodeParams();

				// Builds the URL
				final StringBuffer urlBuffer = buildUrl(values);

				boolean connected = false;
				// Any exception from the bridge is turned into false; disconnect runs only if the
				// connect succeeded.
				try {
					if (cancelled)
						return false;

					// Try to connect the bridge
					connected = BluetoothBridge.getInstance().connectToBridge();
					if (!connected)
						return false;

					if (cancelled)
						return false;

					// Send the request
					byte[][] response = null;
					response = BluetoothBridge.getInstance().sendRequest(urlBuffer.toString(), method, headers, values);
					if (response == null)
						return false;
					// Element 0 is passed to parseResponse and element 1 becomes the result; both
					// must be present and non-empty, so an empty reply body counts as failure.
					if (response[0] == null || response[1] == null)
						return false;
					if (response[0].length < 1 || response[1].length < 1)
						return false;

					if (cancelled)
						return false;

					// Sets the response
					BluetoothBridge.getInstance().parseResponse(responseHolder, response[0]);
					// Buffered requests get the bytes themselves, others a stream over them.
					responseHolder.result = buffered ? response[1] : new ByteArrayInputStream(response[1]);
					return true;

				} catch (Throwable e) {
					return false;
				} finally {
					if (connected)
						BluetoothBridge.getInstance().disconnect();
				}
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Reads all the stream.
	 * 
	 * @param connection
	 * @return The incomming data.
	 * @throws IOException
	 */
	private byte[] readBody(HttpConnection connection) throws IOException {
		// Reads the content length
		contentLength = connection.getHeaderFieldInt("content-length", 0);

		// Reads the data
		final byte[] buffer = new byte[512];
		ByteArrayOutputStream output = null;
		InputStream inputStream = null;
		try {
			inputStream = connection.openInputStream();
			output = new ByteArrayOutputStream();
			int count = 0;
			// Reads 512 bytes at a time and stops at end of stream, on a read of 0, or on cancel.
			while ((count = inputStream.read(buffer)) > 0 && !cancelled) {
				output.write(buffer, 0, count);
				bytesReceived += count;

				if (listener != null) {
				}
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (output != null) {
				output.close();
			}
		}

		// Cancelled ?
		if (cancelled) {
			// A cancelled read returns null even if data was received.
			return null;
		}

		// Converts into a byte array
		return output.toByteArray();
	}

	/**
	 * Reads the response headers.
	 * 
	 * @param connection
	 * @param responseHolder
	 */
	private static void readHeaders(HttpConnection connection, ResponseHolder responseHolder) throws IOException {
		// Computes the headers count
		int headersCount = 0;
		// Two passes with the same stop rule: the first counts headers up to the first null key or
		// value, the second fills an array of exactly that size at the same indexes.
		for (int i = 0; i < Short.MAX_VALUE; i++) {
			final String key = connection.getHeaderFieldKey(i);
			final String value = connection.getHeaderField(i);
			if (key == null || value == null) {
				break;
			}
			headersCount++;
		}

		// Creates and fill the headers
		responseHolder.headers = new NameValue[headersCount];
		for (int i = 0; i < Short.MAX_VALUE; i++) {
			final String key = connection.getHeaderFieldKey(i);
			final String value = connection.getHeaderField(i);
			if (key == null || value == null) {
				break;
			}
			responseHolder.headers[i] = new NameValue(key, value);
		}
	}

	/**
	 * Package-level accessors for the private data and listener.
	 */
	static Object getData(HttpRequest request) {
		return request.data;
	}

	static ResponseHandler getListener(HttpRequest request) {
		return request.listener;
	}

}
