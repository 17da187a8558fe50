/*
 * An action that passes the request's data and the stored response to the request's listener. Any
 * Throwable is shown through Kuix.alert, and the action still returns true.
 */
package unnamed;

final class NotifyResponseAction implements Action {

	private final ResponseHolder response;
	private final HttpRequest request;

	NotifyResponseAction(HttpRequest request, ResponseHolder response) {
		this.request = request;
		this.response = response;
	}

	public final boolean execute() {
		try {
			HttpRequest.getListener(request).onResponse(HttpRequest.getData(request), response);
		} catch (Throwable t) {
			org.kalmeo.kuix.core.Kuix.alert(t);
		}
		return true;
	}

}
