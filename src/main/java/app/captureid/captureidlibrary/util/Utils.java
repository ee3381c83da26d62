package app.captureid.captureidlibrary.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils
{
	/**
	 * Converts density-independent pixels to pixels of the context's display.
	 */
	public static float dp2px(float dp, Context context)
	{
		// For example, 10 dp at a density of 2.0 gives 20 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Reads a text file from the assets. The lines are joined without their line breaks, so a
	 * one-line file gives its text without the trailing newline.
	 */
	public static String readFileFromAssets(Context context, String filename) throws IOException
	{
		StringBuilder text = new StringBuilder();
		// The charset is given explicitly so the result doesn't depend on the platform default. A
		// missing file throws IOException from open.
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Two lines "ab" and "cd" give "abcd".
				text.append(line);
			}
		}
		finally
		{
			// Closed even when reading throws.
			reader.close();
		}
		return text.toString();
	}
}
