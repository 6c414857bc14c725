package welrirex.common.logger;

/*
 * This allows us to buffer the logging package
 * from the rest of the application. This keeps all
 * logging logic within this package.
 */
public class WELRIREX_Logger extends BaseLogger {
	
	/** Singleton instance */
	private static volatile LoggerInterface singleton;

	/** Define this common value once per class usage */
	private static final String COMPONENT = WELRIREX_Logger.class.getName();
	
	/**
	 * Default Constructor - Sets the logger name based upon this class's name
	 * This class is a singleton; use singleton() to obtain the instance.
	 */
	protected WELRIREX_Logger() {
		super(COMPONENT);
	}

	/**
	 * Ready the singleton for usage.
	 * 
	 * @return The Singleton for logging use
	 */
	public static LoggerInterface singleton() {
		
		if (singleton == null) {
			synchronized (WELRIREX_Logger.class) {
				if (singleton == null) {
					singleton = new WELRIREX_Logger();
				}
			}
		}
		return singleton;
    }
}
