/*
 * Holds a user name as a java.security.Principal that is also Serializable. The name comes from
 * the constructor or setName and getName returns it as stored; nothing checks it, so null or empty
 * names pass through.
 */
package welrirex.common.authentication;

import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal carrying the user name established by the trust association interceptor.
 */
public class CCRSIAMPrincipal implements Principal, Serializable {

    // -----------------------------------
    // Private Members
    // -----------------------------------
    private String name;

    /**
     * Static, so the logger is not part of the serialized state; only name is written.
     */
    private static final LoggerInterface logger = WELRIREX_Logger.singleton();

    // -----------------------------------
    // Constructors/Destructors
    // -----------------------------------
    /**
     * CONSTRUCTOR
     *
     * @param name
     */
    public CCRSIAMPrincipal(String name)
    {
        // -----------------------------------
        // Initialize our object
        // -----------------------------------
        this.name = name;
    }

    // -----------------------------------
    // Public Methods
    // -----------------------------------
    @Override
    public String getName()
    {
        // Every call logs the name at info level, so callers that read it often add a log line
        // each time.
        logger.info("CCRSIAMPrincipal: get name " + this.name);
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
