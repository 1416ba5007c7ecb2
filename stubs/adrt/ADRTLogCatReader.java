package adrt;

import android.content.Context;

/**
 * Stand-in for the log hook of the IDE the app was written in, which hands the app's log to that
 * IDE. That IDE is not here, so this does nothing.
 */
public class ADRTLogCatReader {

	public static void onContext(Context context, String ide) {
	}
}
