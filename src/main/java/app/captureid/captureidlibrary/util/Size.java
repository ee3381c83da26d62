package app.captureid.captureidlibrary.util;

/**
 * A width and height in pixels.
 */
public class Size
{
	public int width;
	public int height;

	/**
	 * No checks, so zero or negative sizes are stored as given.
	 */
	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
