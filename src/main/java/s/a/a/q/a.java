/*
 * Sends log messages to android.util.Log under the "EventBus" tag, after checking once at class
 * load whether that class exists. Both logging methods skip Level.OFF and use c to turn the level
 * into a priority; the throwable variant adds the stack trace text on a new line.
 */
package s.a.a.q;

import android.util.Log;

import java.util.logging.Level;

import s.a.a.f_2;

/** Writes EventBus log messages to the Android log. */
public class a implements f_2
{
	/** Whether android.util.Log could be loaded. */
	public static final boolean a;

	/**
	 * Runs once when the class loads, so the check costs nothing per message.
	 */
	static
	{
		boolean found = false;
		try
		{
			Class.forName("android.util.Log");
			found = true;
		}
		catch (ClassNotFoundException ignored)
		{
		}
		a = found;
	}

	public a(String sourceName)
	{
	}

	@Override
	public void a(Level level, String message)
	{
		if (level != Level.OFF)
		{
			int priority = c(level);
			android.util.Log.println(priority, "EventBus", message);
		}
	}

	@Override
	public void b(Level level, String message, Throwable th)
	{
		if (level != Level.OFF)
		{
			int priority = c(level);
			android.util.Log.println(priority, "EventBus", message + "\n" + Log.getStackTraceString(th));
		}
	}

	/** Maps a java.util.logging level to an Android log priority. */
	public final int c(Level level)
	{
		int value = level.intValue();
		// Example: CONFIG (700) gives DEBUG, FINER (400) gives VERBOSE, WARNING (900) gives WARN
		// and SEVERE (1000) gives ERROR.
		if (value < 800)
		{ //< INFO
			if (value < 500)
			{
				return Log.VERBOSE;
			}
			else
			{
				return Log.DEBUG;
			}
		}
		else
		{
			if (value < 900)
			{
				return Log.INFO;
			}
			else if (value < 1000)
			{
				return Log.WARN;
			}
			else
			{
				return Log.ERROR;
			}
		}
	}
}
