package lafx.ws.foundation.handler;

import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.security.LWSoapSecurityUtil;

/**
 * Request handler that reads the key from the SOAP header and passes it, with the service name, to
 * LWSoapSecurityUtil.decryptRequest.
 */
public class LWSecurityDecryptionHandler extends LWHandler{
	private HandlerInfo info	= null;
	private String serviceName 	= null;
	private String lafwKey		= null;

	public LWSecurityDecryptionHandler() {}

	/**
	 * LWSecurityHandler Init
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
			// The name is not checked here; a missing or blank service name fails only at the
			// first request, with LAFW_SDH_002.
			serviceName = (String)info.getHandlerConfig().get("service");
		} 
		catch(Exception e)
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "init", "LAFW_SDH_001", "init failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "init", "LAFW_SDH_001", e.getMessage()), e);
		}
	}
		

	/**
	 * LWSecurityHandler handleRequest
	 * @param	SOAPContext
	 * @return	boolean
	 * @throws	JAXRPCException
	 */
	public boolean handleRequest(MessageContext context) 
	{
		SOAPEnvelope envelope;
		
		try 
		{
			if (serviceName == null || serviceName.trim().equals("")) 
			{
				throw new LWException("LAFW_SDH_002", "There is no serviceName");
			}

			// get SOAPEnvelope from MessageContext
			envelope	= ((SOAPMessageContext)context).getMessage().getSOAPPart().getEnvelope();

			// get lafwkey from SOAPEnvelope header
			lafwKey		= getLafwKey(envelope);
				
			LWSoapSecurityUtil.decryptRequest(envelope,lafwKey,serviceName);

			return true;
			
		} 
		catch(Exception e) 
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "handleRequest", "LAFW_SDH_003", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWSecurityDecryptionHandler", "handleRequest", "LAFW_SDH_003", e.getMessage()), e);
		}
	}

	/**
	 * get lafwkey from SOAPEnvelope header
	 * @param	SOAPEnvelope
	 * @return	String
	 * @throws	SOAPException
	 */
	private String getLafwKey(SOAPEnvelope envelope)throws SOAPException
	{
		SOAPHeader 	header			= null;
		String 		lafwkey			= null;
		
		header		= envelope.getHeader();
		// Takes the text of the header's LAFWKEY element, which the encryption handler adds; a
		// missing header or LAFWKEY element fails as LAFW_SDH_003.
		Iterator children = header.getChildElements();
		Object child = children.next();
		while (!(child instanceof SOAPElement) || !((SOAPElement)child).getElementName().getLocalName().equals("LAFWKEY"))
			child = children.next();
		lafwkey  	= ((SOAPElement)child).getValue();
		
		return lafwkey;
	}
}
