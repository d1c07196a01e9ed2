/*
 * Encrypts outgoing SOAP requests for a service. init reads the service name. It then resolves the
 * security-handler configuration root from the spec the service names, falling back to "default",
 * and reads the upper-cased key name from it. handleRequest checks that both values are present,
 * adds the key name to the SOAP header as a LAFWKEY element, and passes the envelope, key name and
 * service name to LWSoapSecurityUtil.encryptRequest. Failures are logged to LWLog.lafj and
 * rethrown as JAXRPCException.
 */
package lafx.ws.foundation.handler;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.security.LWSoapSecurityUtil;

public class LWSecurityEncryptionHandler extends LWHandler
{
	private HandlerInfo info			= null;
	private String serviceName			= null;
	private String lafwKey 				= null;

	protected static final String SPEC_PATH =	"/configuration/lafw/services/service";
	protected static final String HANDLER_NAME ="security-handler";
	protected static final String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";
	
	protected static final String SECURITY_FILENAME = "key/filename";
	protected static final String SECURITY_KEYNAME = "key/keyname";	

	/**
	 * Empty until the first setHandlerRoot call; getKeyName treats an empty HANDLER_SPEC as a sign
	 * that the root is not yet resolved.
	 */
	protected String HANDLER_SPEC = "";
	protected String HANDLER_ROOT = "";
	
	public LWSecurityEncryptionHandler() {}

	/**
	 * LWSecurityEncryptionHandler Init
	 * @param	HandlerInfo
	 * @return	void
	 * @throws	JAXRPCException
	 */
	public void init (HandlerInfo hi) 
	{
		super.init(hi);
		info = hi;
		try 
		{
			serviceName		= (String)info.getHandlerConfig().get("service");
			// serviceName must be set first because the spec lookup path embeds it; getKeyName
			// resolves the root itself, so the following setHandlerRoot recomputes the same
			// values.
			lafwKey 		= getKeyName();
			setHandlerRoot();
		}
		catch(Exception e) 
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityEncryptionHandler", "init", "LAFW_SEH_001", "init failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityEncryptionHandler", "init", "LAFW_SEH_001", e.getMessage()), e);
		}
	}

	/**
	 * LWSecurityEncryptionHandler handleRequest
	 * @param	SOAPContext
	 * @return	boolean
	 * @throws	JAXRPCException
	 */
	public boolean handleRequest(MessageContext context) 
	{
		SOAPEnvelope envelope;

		try 
		{
			// A missing keyname resolves to an empty string at init, so it is rejected only here,
			// on each request, as LAFW_SEH_002 wrapped in LAFW_SEH_004.
			if (lafwKey == null || lafwKey.trim().equals("")) 
			{
				throw new LWException("LAFW_SEH_002", "There is no LAFWKEY");
			}

			if (serviceName == null || serviceName.trim().equals("")) 
			{
				throw new LWException("LAFW_SEH_003", "There is no serviceName");
			}

			// get SOAPEnvelope from MessageContext
			envelope	= ((SOAPMessageContext)context).getMessage().getSOAPPart().getEnvelope();

			// set lafwkey to SOAPEnvelope header
			setLafwKey(envelope, lafwKey);

			// The envelope already carries the LAFWKEY header element when it is passed for
			// encryption.
			LWSoapSecurityUtil.encryptRequest(envelope,lafwKey,serviceName);
			
			return true;
			
		}
		catch(Exception e) 
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityEncryptionHandler", "handleRequest", "LAFW_SEH_004", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityEncryptionHandler", "handleRequest", "LAFW_SEH_004", e.getMessage()), e);

		}
	}

	/**
	 * set lafwkey to SOAPEnvelope header
	 * @param	SOAPEnvelope
	 * @param	String
	 * @return	void
	 * @throws	SOAPException
	 */
	private void setLafwKey(SOAPEnvelope envelope,String lafwKey) throws SOAPException
	{       
		SOAPHeader header 	= envelope.getHeader();
		// addChildElement appends LAFWKEY after any other header child; the decryption handler
		// looks it up by name.
		header.addChildElement("LAFWKEY").addTextNode(lafwKey);
	}

	private String getKeyName() throws LWException {
		
		if ("".equals(HANDLER_SPEC)) {
		    setHandlerRoot();
		}
		
		// Example: keyname "mykey" under the resolved root yields "MYKEY"; a missing entry yields
		// "".
		return LWConfiguration.getInstance().getString(HANDLER_ROOT + "/" + SECURITY_KEYNAME, "").toUpperCase();
	}
	
	
	/**
	 * get configuration informaion from lafw.xml
	 */
	private void setHandlerRoot() throws LWException {
		setHandlerSpec();
	    HANDLER_ROOT	= HANDLER_PREFIX + "<" + HANDLER_SPEC + ">" ;
	    
	}

	/**
	 * extract handler spec. default spec is always "default"
	 */
	private void setHandlerSpec() throws LWException {
		String basePath = SPEC_PATH + "<" + serviceName + ">" + "/" + HANDLER_NAME;

		HANDLER_SPEC = LWConfiguration.getInstance().getString(basePath, "default");
	}
}
