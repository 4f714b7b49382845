/*
 * Static logging front end over android.util.Log with one method per level. Each level method
 * checks LOG_LEVEL_TAG and the caller's tag, joins its arguments into one string inside a lock on
 * a shared builder, then writes it. That write is optionally decorated by logCombination with the
 * calling class, method, line and thread. Failures while building or writing a message are logged
 * under this class's simple name instead of reaching the caller.
 */
package com.pelratia.util;

import android.annotation.SuppressLint;
import android.util.Log;

/*
 * Logging is enabled per tag: a message is written only when both LOG_LEVEL_TAG and the
 * given tag are loggable at the message's level. When LOG_FORMAT_TAG is loggable at ERROR,
 * the message is prefixed with the caller's class, method, line and thread.
 */
public class MyLogger{
    public static final String LOG_FORMAT_TAG = "LOG_FORMAT_TAG";
    public static final String LOG_LEVEL_TAG = "LOG_LEVEL_TAG";
    public static final String CHECKPOINT = "CHECKPOINT";
    public static final String SHIFT_ACTIVITY = "SHIFT_ACTIVITY";
    public static final String PERFORMANCE_START = "PERFORMANCE_START";
    public static final String PERFORMANCE_END = "PERFORMANCE_END";
    public static final int LOG_OPTIMAL_LEN = 256;

	/**
	 * Shared by all five level methods; each clears it and reads it back inside a synchronized
	 * block, so concurrent calls cannot interleave their text.
	 */
	private static final StringBuilder LOG_MSG_BUILDER = new StringBuilder(LOG_OPTIMAL_LEN);
    
	// logCombination format parameters
	private static final int STACKTRACE_DEPTH = 4;
	/**
	 * Formats as [class][method():line][thread] message, so addContact logging a three-item list
	 * on the main thread yields "[DatabaseHelper][addContact():<line>][main] list.size(): 3".
	 */
	private static final String STR_LOG_PREFIX ="[%s][%s():%d][%s] %s";
    
	/**
	 * Verbose log, show info about current method.
	 */
    public static void v(String pTagName, Object... pMsg){
        // With Android's default tag level of INFO, v prints nothing until both LOG_LEVEL_TAG and
        // the tag are lowered to VERBOSE through system properties; the check runs before any
        // string work, so disabled calls only cost the varargs array.
        if(pTagName != null && pMsg != null &&
                Log.isLoggable(LOG_LEVEL_TAG, Log.VERBOSE) && Log.isLoggable(pTagName, Log.VERBOSE)){
            try {
            	String result;
            	synchronized (LOG_MSG_BUILDER) {
            		LOG_MSG_BUILDER.setLength(0);
            		for(Object o : pMsg){
                        String str = (o == null ? null : ((o instanceof String) ? (String) o : o.toString()));
                    	LOG_MSG_BUILDER.append(str);
                    }
                    // The text is copied out before the lock is released, so the Log call below
                    // runs unlocked and other threads can reuse the builder.
                    result = LOG_MSG_BUILDER.toString();
				}
                
            	// LOG_FORMAT_TAG is checked at ERROR whatever the message level, so at the default
            	// INFO tag level decoration is on for all messages.
            	if(Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)){
                	Log.v(pTagName, logCombination(result)); 
                } else {
                	Log.v(pTagName, result);
                }
            } catch (Exception e) {
                // A failure in toString, formatting or the Log call is reported here and the
                // message is dropped, so the caller carries on.
                Log.e(MyLogger.class.getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * Debug log, show info about current method.
     */
    public static void d(String pTagName, Object... pMsg){
    	// Same steps as v at DEBUG, which the default INFO tag level also suppresses.
    	if(pTagName != null && pMsg != null &&
                Log.isLoggable(LOG_LEVEL_TAG, Log.DEBUG) && Log.isLoggable(pTagName, Log.DEBUG)){
    		try {
    			String result;
    			synchronized (LOG_MSG_BUILDER) {
    				LOG_MSG_BUILDER.setLength(0);
    				for(Object o : pMsg){
                        // Strings are appended as they are, other objects via toString(), null as "null".
                        String str = (o == null ? null : ((o instanceof String) ? (String) o : o.toString()));
    					LOG_MSG_BUILDER.append(str);
    				}
    				result = LOG_MSG_BUILDER.toString();	
    			}
    			
                if(Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)){
                	Log.d(pTagName, logCombination(result));
                } else {
                	Log.d(pTagName, result);
                }
            } catch (Exception e) {
                Log.e(MyLogger.class.getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * Info log, important info.
     */
    public static void i(String pTagName, Object... pMsg){
    	// INFO passes the default tag level, so these messages appear unless a tag is raised above
    	// INFO.
    	if(pTagName != null && pMsg != null &&
                Log.isLoggable(LOG_LEVEL_TAG, Log.INFO) && Log.isLoggable(pTagName, Log.INFO)){
    		try {
    			String result;
            	synchronized (LOG_MSG_BUILDER) {
            		LOG_MSG_BUILDER.setLength(0);
            		for(Object o : pMsg){
            			String str = (o == null ? null : ((o instanceof String) ? (String) o : o.toString()));
                    	LOG_MSG_BUILDER.append(str);
                    }
                    result = LOG_MSG_BUILDER.toString();
            	}
            	
                if(Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)){
                   Log.i(pTagName, logCombination(result)); 
                } else {
                   Log.i(pTagName, result);
                }
            } catch (Exception e) {
                Log.e(MyLogger.class.getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * Warn log
     */
    public static void w(String pTagName, Object... pMsg){
    	// Same gate and formatting as i, at WARN.
    	if(pTagName != null && pMsg != null &&
                Log.isLoggable(LOG_LEVEL_TAG, Log.WARN) && Log.isLoggable(pTagName, Log.WARN)){
    		try {
    			String result;
            	synchronized (LOG_MSG_BUILDER) {
            		LOG_MSG_BUILDER.setLength(0);
            		for(Object o : pMsg){
            			String str = (o == null ? null : ((o instanceof String) ? (String) o : o.toString()));
                    	LOG_MSG_BUILDER.append(str);
                    }
                    result = LOG_MSG_BUILDER.toString();
            	}
            	
                if(Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)){
                	Log.w(pTagName, logCombination(result));
                } else {
                	Log.w(pTagName, result);
                }
            } catch (Exception e) {
                Log.e(MyLogger.class.getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * Error log, error logs.
     */
    public static void e(String pTagName, Object... pMsg){
    	// ERROR passes by default for both tags; only setting a tag to ASSERT or SUPPRESS silences
    	// it.
    	if(pTagName != null && pMsg != null &&
                Log.isLoggable(LOG_LEVEL_TAG, Log.ERROR) && Log.isLoggable(pTagName, Log.ERROR)){
    		try {
    			String result;
            	synchronized (LOG_MSG_BUILDER) {
            		LOG_MSG_BUILDER.setLength(0);
            		for(Object o : pMsg){
            			String str = (o == null ? null : ((o instanceof String) ? (String) o : o.toString()));
                    	LOG_MSG_BUILDER.append(str);
                    }
                    result = LOG_MSG_BUILDER.toString();
            	}
            	
                if(Log.isLoggable(LOG_FORMAT_TAG, Log.ERROR)){
                	Log.e(pTagName, logCombination(result));
                } else {
                	Log.e(pTagName, result);
                }
            } catch (Exception e) {
                Log.e(MyLogger.class.getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * Lint is silenced because String.format uses the device's default locale, so the line number
     * is formatted by that locale's digit rules.
     */
    @SuppressLint("DefaultLocale")
	private static String logCombination(final String pMsg){
		// The fixed index fits the direct call chain from a level method through logCombination;
		// calling logCombination from a deeper helper would report a different frame.
		final StackTraceElement ste = Thread.currentThread().getStackTrace()[STACKTRACE_DEPTH];
		String result = null;
		
		if(ste != null && pMsg != null){
			// Keeps the last dotted segment, so "com.pelratia.data.DatabaseHelper" gives
			// "DatabaseHelper". A nested class keeps its "Outer$Inner" form.
			String[] className = ste.getClassName().split("[.]");
			
			if(className.length != 0){
				result = String.format(STR_LOG_PREFIX,
						className[className.length - 1],
						ste.getMethodName(),
						ste.getLineNumber(),
						Thread.currentThread().getName(),
						pMsg);
			} else {
				// Reached only if splitting on dots leaves no segment; the full class name is then
				// used.
				result = String.format(STR_LOG_PREFIX,
						ste.getClassName(),
						ste.getMethodName(),
						ste.getLineNumber(),
						Thread.currentThread().getName(),
						pMsg);
			}
		}
		
		return result;
    }
}
