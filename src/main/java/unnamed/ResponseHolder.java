/*
 * Carries the outcome of one HTTP request: status, result object, content type, charset, error,
 * URL and headers. Fields are package-private for direct filling, and the status starts at 404
 * until set.
 */
package unnamed;

public final class ResponseHolder {

	int statusCode;
	
	Object result;

	String contentType;

	String charset;

	Exception error;
	
	String url;
	
	NameValue[] headers;
	
	ResponseHolder() {
		result = null;
		statusCode = 404;
		error = null;
		url = null;
		contentType = null;
		headers = null;
	}

	public final Object getResult() {
		return result;
	}

	public final Exception getError() {
		return error;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setHeaders(NameValue[] headers) {
		this.headers = headers;
	}

	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
