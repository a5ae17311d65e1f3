/*
 * Holds an ad's width and height as strings that are set once in the constructor.
 */
package cn.telmelia.sdk.providers;

public class AdSize {
	private final String _width;
	private final String _height;

	public AdSize(String width, String height) {
		_width = width;
		_height = height;
	}

	public String getWidth() {
		return _width;
	}

	public String getHeight() {
		return _height;
	}
}
