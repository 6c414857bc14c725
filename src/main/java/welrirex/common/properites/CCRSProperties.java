package welrirex.common.properites;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import java.io.InputStream;
import java.util.Properties;

public class CCRSProperties {
	
	private static final LoggerInterface logger=WELRIREX_Logger.singleton();
	private static volatile CCRSProperties singleton;
	private final static Class<CCRSProperties> thisClass=CCRSProperties.class;
	
	volatile Properties applicationProps = new Properties();

	/**
	 * This is a internal constructor for preparing a CCRSProperties object
	 */
	private CCRSProperties() {
		String methodName="CCRSProperties";

        try {
        	logger.traceEntry(this, methodName);
        	load();
        } catch(Exception e){
        	logger.exception(this, methodName, e);
        } finally {
        	logger.traceExit(this, methodName);
        }
	}

	/*
	 * Load the default properties and application properties. 
	 */
	private void load() {
		final String methodName="load";		

		try {
			logger.traceEntry(this, methodName);
			
			// Prep for loading the defaults Properties file
			Properties defaultProps = new Properties();	
			
			// Ensure properties can be found
			InputStream in = CCRSProperties.class.getResourceAsStream("/ccrs_default.properties");		
			if (in != null) {
				logger.trace(this,methodName,"loading default properties");

				// Prepare defaultProps to hold everything in the properties file
				try {
					defaultProps.load(in);
				} finally {
					// Back to a non-dirtied state. Close the properties file stream.
					in.close();
				}
			}
			
			// Ensure properties to inherit from defaults... Readers keep the previous set until
			// this one is loaded.
			Properties loadedProps = new Properties(defaultProps);
						
			in = CCRSProperties.class.getResourceAsStream("/ccrs_analysisflow.properties");
			if (in != null) {
				logger.trace(this,methodName,"loading af properties");
				try {
					loadedProps.load(in);
				} finally {
					// Back to a non-dirtied state.
					// Close the properties file Stream.
					in.close();
				}
			}
			applicationProps = loadedProps;
		} catch(Exception e){
        	logger.exception(this, methodName, e);
        } finally {
        	logger.traceExit(this, methodName);
        }
	}

	/**
	 * Singleton instance retrieval/construction function. Uses double-checked
	 * locking so the getter itself is not synchronized.
	 * 
	 * @return the properties singleton -- use this method rather than invoking the constructor.
	 */
	public static CCRSProperties singleton() {
		final String methodName="singleton";
		
        try {
        	logger.traceEntry(thisClass, methodName);
        	
        	if (singleton == null) {
        		synchronized (CCRSProperties.class) {
        			if (singleton == null) {
        				// Singleton could still be null 
        				// -- so, try to create if it still is!
        				// If someone snuck in the prior instant and set it, this will be skipped
        				singleton = new CCRSProperties();
        			}					
        		}
        	}
        	return singleton;
        } finally {
            logger.traceExit(thisClass, methodName);
        }
	}

	/**
	 * Get the property requested.
	 * @param key the property key to get
	 * @return the value of the property
	 */
	public String getProperty(String key) {
		return applicationProps.getProperty(key);
	}

	/**
	 * reload the properties
	 */
	public void reload() {
		load();
	}
	
}
