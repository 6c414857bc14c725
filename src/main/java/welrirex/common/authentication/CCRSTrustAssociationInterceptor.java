/*
 * Lets the application server accept a user identity carried in an HTTP header, as a WebSphere
 * trust association interceptor. The container calls initialize once with the configured
 * properties, which fill the three instance fields; then for each request it calls
 * isTargetInterceptor and, when that returns true, negotiateValidateandEstablishTrust, which turns
 * the header value into a TAIResult. In test mode both request steps ignore the header and accept
 * the configured default user.
 */
package welrirex.common.authentication;

import welrirex.common.constants.Constants;
import welrirex.common.logger.WELRIREX_Logger;
import welrirex.common.logger.LoggerInterface;

import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CCRSTrustAssociationInterceptor implements TrustAssociationInterceptor {

    private static final LoggerInterface logger = WELRIREX_Logger.singleton();
    private String accountName = null;
    /**
     * Header holding the user name; set in initialize and read on every request, so initialize
     * must run first.
     */
    private String userHeader = null;
    /**
     * Stays false unless the test-mode property is present and is a case-insensitive "true";
     * Boolean.parseBoolean gives false for any other text.
     */
    private boolean testMode = false;

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#cleanup()
     */
    @Override
    public void cleanup()
    {

    }

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#getType()
     */
    @Override
    public String getType()
    {
        return this.getClass().getName();
    }

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#getVersion()
     */
    @Override
    public String getVersion()
    {
        return "1.0";
    }

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#initialize(java.util.Properties)
     */
    @Override
    public int initialize(Properties props) throws WebTrustAssociationFailedException
    {
        String methodName = "initialize";
        logger.trace(this, methodName, "initialized");

        String testModeProp = props.getProperty(Constants.RUNTIMETAITESTMODE);
        this.userHeader = props.getProperty(Constants.RUNTIMETAIIAMUSERHEADER);
        // Only a missing property falls back to the constant header name; an empty value is kept
        // as given.
        if (this.userHeader == null)
        {
            this.userHeader = Constants.IAMHTTP_ADSAMACCOUNTNAME;
        }

        // The default user is read only together with the test-mode flag, so without that flag
        // accountName stays null even if a default user is configured.
        if (testModeProp != null)
        {
            this.testMode = Boolean.parseBoolean(testModeProp);
            this.accountName = props.getProperty(Constants.RUNTIMETAIDEFAULTUSER);
        }

        logger.info("testmode = "+testModeProp + " " + this.userHeader + " " + this.accountName);

        return 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#isTargetInterceptor(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public boolean isTargetInterceptor(HttpServletRequest req) throws WebTrustAssociationException
    {

        String methodName = "isTargetInterceptor";
        logger.traceEntry(this, methodName);

        String adSamAcntNm = null;
        boolean targetInterceptor = false;
        if(req != null){
            adSamAcntNm = req.getHeader(this.userHeader);
            // Presence alone decides here: a header sent as "" still marks the request as
            // targeted, and negotiation then answers 401 for it.
            if (adSamAcntNm != null){
                targetInterceptor = true;
                logger.info("CCRS SSOi header = true " + adSamAcntNm);
            }
            traceHeaders(req);
        }

        if (this.testMode)
        {
            targetInterceptor = true;
        }
        logger.info("isTarget= " +targetInterceptor + " " + adSamAcntNm);
        logger.traceExit(this, methodName);
        return targetInterceptor;
    }

    /* (non-Javadoc)
     * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#negotiateValidateandEstablishTrust(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public TAIResult negotiateValidateandEstablishTrust(HttpServletRequest req, HttpServletResponse res) throws WebTrustAssociationFailedException
    {
       String methodName = "negotiateValidateandEstablishTrust";

        try
        {

            TAIResult taiResult = null;
            logger.trace(this, methodName, "negotiate");
            // Test mode answers SC_OK with the configured default user without reading the
            // request.
            if (this.testMode)
            {
                taiResult = TAIResult.create(HttpServletResponse.SC_OK, this.accountName);
            }
            else
            {
                // With a null request outside test mode no branch runs and null is returned.
                if (req != null)
                {
                    traceHeaders(req);
                    // Kept per request; the interceptor instance is shared by concurrent requests
                    String requestAccountName = req.getHeader(this.userHeader);
                    logger.info("ADSAMACCOUNTNAME = " + requestAccountName);
                    // A non-empty header value becomes the user with status 200; a missing or
                    // empty value gives 401.
                    if (requestAccountName != null && !requestAccountName.isEmpty())
                    {
                        taiResult = TAIResult.create(HttpServletResponse.SC_OK, requestAccountName);
                    }
                    else
                    {
                        taiResult = TAIResult.create(HttpServletResponse.SC_UNAUTHORIZED);
                    }
                }
            }
            return taiResult;

        }
        catch (Exception e)
        {
            // The message is logged and the same exception rethrown; precise rethrow lets throw e
            // satisfy the throws clause, since the try block raises only
            // WebTrustAssociationFailedException or unchecked exceptions.
            logger.exception(this, methodName, e.getMessage());
            throw e;

        }
    }

    private void traceHeaders(HttpServletRequest req)
    {
        String methodName = "traceHeaders";
        // Logs each header name with the value getHeader returns, which for a repeated header is
        // only the first.
        Enumeration<String> headers = req.getHeaderNames();
        while (headers.hasMoreElements())
        {
            String header = headers.nextElement();
            logger.trace(this, methodName, "header: " + header + " " + req.getHeader(header));
        }
    }

}
