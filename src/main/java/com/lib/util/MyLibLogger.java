package com.lib.util;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * 
 * define internal used console logger
 */
public class MyLibLogger {

	/**
	 * Marker strings callers can pass as message parts.
	 */
	public static final String PERFORMANCE_START = "PERFORMANCE_START",
			PERFORMANCE_END = "PERFORMANCE_END", CHECKPOINT = "CHECKPOINT",
			SHIFT_ACTIVITY = "SHIFT_ACTIVITY";

	/**
	 * Only the starting capacity of the shared builder; longer messages make it grow.
	 */
	public static final int LOG_OPTIMAL_LEN = 256;

	/**
	 * Produces [class][method():line][thread] message, e.g. "[AdFragment][onStart():417][main]
	 * AdFragment onStart".
	 */
	private static final String STR_LOG_PREFIX = "[%s][%s():%d][%s] %s";
	
	/**
	 * Frame index of the code that called v, d, i, w or e. The frames before it are
	 * getStackTrace's own, logCombination and the level method. Adding a wrapper in between shifts
	 * this by one.
	 */
	private static final int STACKTRACE_DEPTH = 4;
	
	/**
	 * Tags checked with Log.isLoggable. LOG_LEVEL_TAG gates every level. LOG_FORMAT_TAG at ERROR
	 * turns on the caller prefix.
	 */
	public static final String LOG_FORMAT_TAG = "LOG_FORMAT_TAG", LOG_LEVEL_TAG = "LOG_LEVEL_TAG";

	/**
	 * string builder
	 */
	private static final StringBuilder LOG_MSG_BUILDER = new StringBuilder(
			LOG_OPTIMAL_LEN);

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param pTagName used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param pMsg the rest parameters are all messages need to be logged.
	 */
	public static void v(String pTagName, Object... pMsg) {
		// A null tag or a null array, e.g. v(tag, (Object[]) null), logs nothing. Null parts
		// inside the array print as "null".
		if (pTagName == null || pMsg == null) {
			return;
		}
		
		// Both the shared level tag and the caller's tag must allow VERBOSE; by default isLoggable
		// allows only INFO and above, so this is off.
		if (!Log.isLoggable(LOG_LEVEL_TAG, Log.VERBOSE) 
				|| !Log.isLoggable(pTagName, Log.VERBOSE)) {
			return;
		}
		
		
		try {
		String msg = null;
		// The builder is shared by all levels and threads, so reset, append and copy-out all
		// happen under its lock.
		synchronized (LOG_MSG_BUILDER) {
			LOG_MSG_BUILDER.setLength(0);
			for (Object obj : pMsg) {
				LOG_MSG_BUILDER.append(obj == null ? null
						: (obj instanceof String ? (String) obj : obj.toString()));
			}

			msg = LOG_MSG_BUILDER.toString();
		}
		
		// Acts as an on/off switch: once LOG_FORMAT_TAG allows ERROR, each message gets the caller
		// prefix.
		if (Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)) {
			Log.v(pTagName, logCombination(msg));
		} else {
			Log.v(pTagName, msg);
		}
		} catch(Exception e) {
			// Any exception from a part's toString or from formatting is logged here and never
			// reaches the caller.
			Log.e(MyLibLogger.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param pTagName used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param pMsg the rest parameters are all messages need to be logged.
	 */
	public static void d(String pTagName, Object... pMsg) {
		// Same steps as v() at DEBUG, which is also off unless both tags are lowered.
		if (pTagName == null || pMsg == null) {
			return;
		}
		
		if (!Log.isLoggable(LOG_LEVEL_TAG, Log.DEBUG) 
				|| !Log.isLoggable(pTagName, Log.DEBUG)) {
			return;
		}
		
		try {
		String msg = null;
		synchronized (LOG_MSG_BUILDER) {
			LOG_MSG_BUILDER.setLength(0);
			for (Object obj : pMsg) {
				LOG_MSG_BUILDER.append(obj == null ? null
						: (obj instanceof String ? (String) obj : obj.toString()));
			}

			msg = LOG_MSG_BUILDER.toString();
		}
		
		if (Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)) {
			Log.d(pTagName, logCombination(msg));
		} else {
			Log.d(pTagName, msg);
		}
		} catch(Exception e) {
			Log.e(MyLibLogger.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Send a INFO log messages.
	 * 
	 * @param pTagName used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param pMsg the rest parameters are all messages need to be logged.
	 */
	public static void i(String pTagName, Object... pMsg) {
		if (pTagName == null || pMsg == null) {
			return;
		}
		
		// Same steps as v() at INFO, which the default threshold allows, so these lines appear
		// unless a tag is raised.
		if (!Log.isLoggable(LOG_LEVEL_TAG, Log.INFO) 
				|| !Log.isLoggable(pTagName, Log.INFO)) {
			return;
		}
		
		try {
		String msg = null;
		synchronized (LOG_MSG_BUILDER) {
			LOG_MSG_BUILDER.setLength(0);
			for (Object obj : pMsg) {
				LOG_MSG_BUILDER.append(obj == null ? null
						: (obj instanceof String ? (String) obj : obj.toString()));
			}

			msg = LOG_MSG_BUILDER.toString();
		}
		
		if (Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)) {
			Log.i(pTagName, logCombination(msg));
		} else {
			Log.i(pTagName, msg);
		}
		} catch(Exception e) {
			Log.e(MyLibLogger.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Send a WARN log messages.
	 * 
	 * @param pTagName used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param pMsg the rest parameters are all messages need to be logged.
	 */
	public static void w(String pTagName, Object... pMsg) {
		if (pTagName == null || pMsg == null) {
			return;
		}
		
		// Same steps as v() at WARN.
		if (!Log.isLoggable(LOG_LEVEL_TAG, Log.WARN) 
				|| !Log.isLoggable(pTagName, Log.WARN)) {
			return;
		}
		
		try {
		String msg = null;
		synchronized (LOG_MSG_BUILDER) {
			LOG_MSG_BUILDER.setLength(0);
			for (Object obj : pMsg) {
				LOG_MSG_BUILDER.append(obj == null ? null
						: (obj instanceof String ? (String) obj : obj.toString()));
			}

			msg = LOG_MSG_BUILDER.toString();
		}
		
		if (Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)) {
			Log.w(pTagName, logCombination(msg));
		} else {
			Log.w(pTagName, msg);
		}
		} catch(Exception e) {
			Log.e(MyLibLogger.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Send a ERROR log messages.
	 * 
	 * @param pTagName used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param pMsg the rest parameters are all messages need to be logged.
	 */
	public static void e(String pTagName, Object... pMsg) {
		if (pTagName == null || pMsg == null) {
			return;
		}
		
		// Same steps as v() at ERROR.
		if (!Log.isLoggable(LOG_LEVEL_TAG, Log.ERROR) 
				|| !Log.isLoggable(pTagName, Log.ERROR)) {
			return;
		}
		
		try {
		String msg = null;
		synchronized (LOG_MSG_BUILDER) {
			LOG_MSG_BUILDER.setLength(0);
			for (Object obj : pMsg) {
				LOG_MSG_BUILDER.append(obj == null ? null
						: (obj instanceof String ? (String) obj : obj.toString()));
			}

			msg = LOG_MSG_BUILDER.toString();
		}
		
		if (Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)) {
			Log.e(pTagName, logCombination(msg));
		} else {
			Log.e(pTagName, msg);
		}
		} catch(Exception e) {
			Log.e(MyLibLogger.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * combine the message with line no/ class/ method info
	 */
	@SuppressLint("DefaultLocale")
	private static String logCombination(String pMsg) {
		// Assumes it is called straight from a level method; from any other depth the prefix names
		// the wrong frame.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[STACKTRACE_DEPTH];
		String wlog = null;

		if (ste != null && pMsg != null) {
			// Keeps the simple class name, e.g. com.lib.view.AdFragment becomes AdFragment. The
			// array is empty only for a name made of dots alone.
			String className[] = ste.getClassName().split("[.]");
			wlog = className.length == 0 ? String.format(STR_LOG_PREFIX,
					ste.getClassName(), ste.getMethodName(), ste.getLineNumber(),
					Thread.currentThread().getName(), pMsg) : String
					.format(STR_LOG_PREFIX, className[className.length - 1],
							ste.getMethodName(), ste.getLineNumber(), Thread
									.currentThread().getName(), pMsg);
		}

		// Null when pMsg is null.
		return wlog;
	}

}
