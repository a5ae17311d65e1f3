package cn.telmelia.sdk.connection;

import java.net.HttpURLConnection;

/**
 * Represents an HTTP response with data on body and response code.
 */
public class Response<T> {

	/**
	 * Body and response code are fixed at construction. Content length and type are set afterwards
	 * and stay 0 and null until then.
	 */
	private final T _body;
	private final int _responseCode;
	private int _contentLength;
	private String _contentType;

	public Response(T body, int responseCode) {
		_body = body;
		_responseCode = responseCode;
	}

	/**
	 * @return A boolean indicating if the connectionRequest was processed by the server successfully.
	 *         which filters out unsuccessful responses such as 5xxx responses. response code indicates more about the issue.
	 */
	public boolean isSuccessful() {
		// Only 200, 204 and 206 count as success. Every other code returns false, including other
		// 2xx codes such as 201.
		return _responseCode == HttpURLConnection.HTTP_OK | _responseCode == HttpURLConnection.HTTP_NO_CONTENT | _responseCode == HttpURLConnection.HTTP_PARTIAL;
	}

	public T body() {
		return _body;
	}

	/**
	 * @return The length of the response body.
	 */
	public int getContentLength() {
		return _contentLength;
	}

	public void setContentLength(int contentLength) {
		_contentLength = contentLength;
	}

	/**
	 * @return MIME type string, e.g. "text/html"
	 */
	public String getContentType() {
		return _contentType;
	}

	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * @return The response code received from the server.
	 */
	public int getResponseCode() {
		return _responseCode;
	}
}
