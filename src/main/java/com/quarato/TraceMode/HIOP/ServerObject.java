package com.quarato.TraceMode.HIOP;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base class for all proxies-objects. If application does not provide
 * username or password in URL, user will need to invoke
 * <i>setCredentials</i> method.
 */

public class ServerObject
{
    URL                 url;
    UserCredentials   user_cred;
    SessionContext    sess_ctx;
    boolean          encryptMode = false;

    /**
     * closes authentication session maintained by server.
     */

    synchronized public void cleanupSession ()
    {
        if (sess_ctx!=null && sess_ctx.isValid ())
        {
            try
            {
                closeSession ();
            }
            catch (ServerException e)
            {
            }
        }

        sess_ctx = null;
        return;
    }

    /**
    *  closes session held by server and returns 'true' if server
    *  acknowledge closure of session, 'false' otherwise.
    *
    */

    public boolean closeSession ()
            throws ServerException
    {
        if (sess_ctx!=null && sess_ctx.isValid ())
        {
            HIOPRequest req = createRequest ();
            try
            {
                req.open ("_close_session");
                CDRInputStream in = req.send ();
                return in.readByte ()!=0;
            }
            catch (IOException e)
            {
                // I/O failures reach the caller as CommException, a ServerException.
                throw new com.quarato.TraceMode.HIOP.CommException (e.getMessage ());
            }
            finally
            {
                // Returned to the pool in every case, so req must not be used after this point.
                HIOPRequest.dismiss (req);
            }
        }

        return false;
    }

    /**
    * Unbind object from Server.
    */

    synchronized public void unbind ()
    {
        // Closes the session while url and credentials are still set, because the close request
        // needs them.
        cleanupSession ();
        user_cred = null;
        url         = null;
    }

    /**
    * bind object to url "http://host:port/objectName".
    * Object credentials are not filled.
    */

    synchronized public void bind (String host, int port, String objectName)
            throws MalformedURLException
    {
        URL url = new URL ("http", host, port, objectName);

        bind (url);
    }

    /**
     * Bind object with server via <i>"http"</i> protocol.
     * Object credentials are not filled.
    */
    synchronized public void bind (URL url)
    {
        // Rebinding first closes any session held with the previous server.
        if (this.url!=null)
            unbind ();

        this.url = url;

        // Starts with empty credentials and a new session context; call setCredentials to log in.
        setCredentials ("", "");
    }

    /**
     *  Set encryption mode for BLOB type associated with this proxy.
    */
    public final void setEncryptionMode (boolean mode)
    {
        encryptMode = mode;
    }

    /**
     * Obtain encryption mode of BLOB field associated with this proxy.
    */
    public final boolean getEncryptionMode ()
    {
        return encryptMode;
    }

    /**
     *  Create HIOP request filling all credentials and session context information.
    */
    synchronized public HIOPRequest createRequest ()
    {
        // Combines the current url, credentials and session; all three must be set by bind first.
        HIOPRequest    req = HIOPRequest.create (url, user_cred, sess_ctx);
        req.setEncrypt (encryptMode);
        return req;
    }

    /**
     * Sets credentials for server using USERNAME and PASSWORD. Password is not
     * sent to server.
    */

    synchronized public void setCredentials (String username, String password)
    {
        // The old session is closed with the old credentials before they are replaced.
        cleanupSession ();
        user_cred = new UserCredentials (username, password);
        sess_ctx  = new SessionContext  ();
    }

    /**
     * Sets credentials for server using.
    */
    synchronized public void setCredentials (UserCredentials uc)
    {
        cleanupSession ();
        // Copies uc, so later changes to the argument do not affect this proxy.
        user_cred = new UserCredentials (uc);
        sess_ctx = new SessionContext ();
    }

    /**
     * @return UserCredentials for object.
    */
    public UserCredentials getUserCredentials ()
    {
        return                          user_cred;
    }

    /**
     * @return true is object still exists on server. Function return false-
     * if object does not exist and throw CommException if it can't figure out
     * if object exists or not.
    */
    public boolean isActive ()
            throws ServerException
    {
        HIOPRequest req = createRequest ();

        try
        {
            req.open ("_non_existent");
            CDRInputStream in = req.send ();
            // A zero reply byte means the object exists, so true means it is still active.
            return in.readByte ()==0;
        }
        catch (IOException e)
        {
            throw new com.quarato.TraceMode.HIOP.CommException (e.getMessage ());
        }
        finally
        {
            HIOPRequest.dismiss (req);
        }
    }
}
