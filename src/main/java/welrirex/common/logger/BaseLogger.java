package welrirex.common.logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public abstract class BaseLogger implements LoggerInterface {
	
	// Define some log levels that map closer to what we want
	// as opposed to the ones default to java.util.logging
	private static final Level WAS_TRACE_TYPE_EVENT = Level.FINER;
	private static final Level ANY_TRACE_TYPE_EVENT = Level.ALL;
	private static final Level INFO_TRACE_TYPE_EVENT = Level.INFO;
	
	// Define what base value will be used for java.util.Logger
	// when we need to create it.
	public static final String COMPONENT = BaseLogger.class.getName();
		
	// Handle to the main logging object in use.
	private Logger myTraceLogger;

	/**
	 * Default Constructor. Sets the logger name based upon this class's name
	 * 
	 */
	protected BaseLogger() {
		this(COMPONENT);
	}

	/**
	 * @param loggerName The logger name, allowing a derived class to supply its own
	 */
	protected BaseLogger(String loggerName) {
		// Prepare a java.util.Logger with the "loggerName" name.
		myTraceLogger = Logger.getLogger(loggerName);

		// Ensure we trace ALL events
		myTraceLogger.setLevel(ANY_TRACE_TYPE_EVENT);
		
		// Prepare a console handler for logging to the console.
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(new SimpleFormatter());
		handler.setLevel(ANY_TRACE_TYPE_EVENT);
		
		// Link the handler to the logger.
		myTraceLogger.addHandler(handler);
		
		try {
			// Prepare a file handler for logging to a file.
			// The file location will be %h/welrirex_%u.log (user home directory, unique number)
			FileHandler fhandler = new FileHandler("%h/welrirex_%u.log");
			fhandler.setFormatter(new SimpleFormatter());
			fhandler.setLevel(ANY_TRACE_TYPE_EVENT);
			
			// Link the handler to the logger.
			myTraceLogger.addHandler(fhandler);

		}
		catch (IOException ex)
		{
			System.out.println("WARNING: Could not open ccrs logging filehandler (console output only)");
		}
	}

	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry.
	 * @param object A Class, a name given as a String, or the object implementing the current method
	 * @return The name of the class that called the logging function
	 */
	private String sourceClassName(Object object) {
		String sourceClassName = null;
		// Unless we were passed a Class object or a name, call the getName method on the Class for the object.
		if (object instanceof Class<?>) {
			sourceClassName = ((Class<?>)object).getName();
		} else if (object instanceof String) {
			sourceClassName = (String) object;
		} else {
			sourceClassName = object.getClass().getName();
		}
		return sourceClassName;
	}

	/**
	 * Traces a message at the TRACE_TYPE_EVENT level.
	 * 
	 * @param object The object the method below is associated with
	 * @param method The name of the associated method
	 * @param message The message to be logged
	 */
	@Override
	public void trace(Object object, String method, String message) {
		// Verify we should write out a message at this log level.
		if (myTraceLogger.isLoggable(INFO_TRACE_TYPE_EVENT))
		{
			myTraceLogger.logp(TRACE_TYPE_EVENT, sourceClassName(object), method, message);
		}
	}

	@Override
	public void severe(String message) {
		myTraceLogger.severe(message);
	}

	@Override
	public void warning(String message) {
		myTraceLogger.warning(message);
	}

	@Override
	public void info(String message) {
		myTraceLogger.info(message);
	}

	/**
	 * @param object The object the method is associated with
	 * @param method The name of the associated method
	 * @see java.util.logging.Level#FINER
	 */
	@Override
	public void traceEntry(Object object, String method) {
		if (myTraceLogger.isLoggable(WAS_TRACE_TYPE_EVENT)) {
			myTraceLogger.entering(sourceClassName(object), method);
		}
	}

	/**
	 * @param object The object the method is associated with
	 * @param method The name of the associated method
	 * @see java.util.logging.Level#FINER
	 */
	@Override
	public void traceExit(Object object, String method) {
		if (myTraceLogger.isLoggable(WAS_TRACE_TYPE_EVENT)) {
			myTraceLogger.exiting(sourceClassName(object), method);
		}
	}

	/**
	 * @param object The object the method below is associated with
	 * @param method The name of the associated method
	 * @param message The exception message
 	 * @see welrirex.common.logger.LoggerInterface#exception(java.lang.Object, java.lang.String, java.lang.String)
  	 */
	@Override
	public void exception(Object object, String method, String message) {
		String methodName = "exception";
		String excMessage = null; 
		if ((object == null) || (method == null) || (message == null)) {
	 		excMessage = "Unable to process the log message.  All parameters were null.";
	 		myTraceLogger.logp(TRACE_TYPE_EVENT, sourceClassName(this), methodName, excMessage);
		} else {
			excMessage = message;
			myTraceLogger.logp(TRACE_TYPE_EVENT, sourceClassName(object), method, excMessage);
		}
 		
 		// Rather than making 2 similar calls, both will be output here
 		System.err.println(excMessage); 
	}

	/**
	 * @param object The object the method is associated with
	 * @param method The name of the associated method
	 * @param exception An object which is either an Exception, a derivative, or just some object (which we can get the toString method result from).
	 * @see welrirex.common.logger.LoggerInterface#exception(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	@Override
	public void exception(Object object, String method, Object exception) {
		final String methodName = "exception";
		
        /* Capture the stack trace if the passed in object is an Exception,
         * otherwise use its toString() result */
		
		// Verify we were properly received and advise appropriately if not
		if ((object == null) || (method == null) || (exception == null)) {
	 		String errorMsg = "Unable to process the log message.  All parameters were null.";
	 		myTraceLogger.logp(TRACE_TYPE_EVENT, sourceClassName(this), methodName, errorMsg);
	 		// Rather than making 2 similar calls, both will be output here
	 		System.err.println(errorMsg); 
		} else {
			if (exception instanceof Exception) {
				// Get the stack trace
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				((Exception) exception).printStackTrace(printWriter);
				// Actually call the overloaded exception function now...
				exception(object,method,writer.toString());
			} else {
				// Actually just call the overloaded exception function with a toString method call as the message...
				exception(object,method,exception.toString());
			}
		}
	}

	@Override
	public boolean isTraceEnabled() {
		return myTraceLogger.isLoggable(WAS_TRACE_TYPE_EVENT);
	}
}
