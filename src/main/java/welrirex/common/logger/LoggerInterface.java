package welrirex.common.logger;

import java.util.logging.Level;

public interface LoggerInterface {
  	Level TRACE_TYPE_EVENT = Level.INFO; // Utilize INFO level, as it shows by default
  	
  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry.
  	 * @param object The object the method below is associated with
  	 * @param method The name of the associated method
  	 * @param message The message to be logged
  	 */
  	void trace(Object object,String method, String message);
  	
  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method - Entry" style entry. called
	 * @param object The object or class name the method is associated with
	 * @param method The name of the associated method
  	 */
	void traceEntry(Object object,String method);

  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method - Exit" style entry. called as 
	 * a method is closing.
	 * @param object The object or class name the method is associated with
	 * @param method The name of the associated method
  	 */
  	void traceExit(Object object,String method);
  	
  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry.
  	 * This method is used for basic info logging.
  	 * @param message The message to be logged
  	 */
  	void info(String message);

  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry.
  	 * This method is used for severe logging.
  	 * @param message The severe message to be logged
  	 */
  	void severe(String message);

  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry.
  	 * This method is used for warning logging.
  	 * @param message The warning message to be logged
  	 */
  	void warning(String message);
  	
  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry. This is used for outputting
	 * exception messages for general/unspecific purposes.
  	 * @param object The object the method below is associated with
  	 * @param method The name of the associated method
  	 * @param message The exception message
  	 */
  	void exception(Object object,String method,String message);

  	/**
	 * This is used with the java.util.Logging classes to ensure we provide
	 * a conventional "class.method" style entry. This is used for outputting
	 * exception messages for general/unspecific purposes. Writes an output 
	 * of the provided "exception" object toString() method rather than an 
	 * exception stack trace (if it is not an exception).
  	 * @param object The object the method below is associated with
  	 * @param method The name of the associated method
  	 * @param exception The exception object (can be of any type)
  	 */
  	void exception(Object object,String method,Object exception);
  	
  	/**
  	 * Allows the caller to determine if they should make the expensive
  	 * trace/debug calls to get relevant information back regarding the state of the application,
  	 * rather than fetching an unused trace/debug message (basically only getting there if we really need it)
  	 * @return true if calls that put out debugging info should do so, otherwise false (to save performance)
  	 */
  	boolean isTraceEnabled();
}
