/*
 * Logs each SOAP request, response and fault that passes through a JAX-RPC handler chain. init
 * reads the service name from the handler config and resolves a configuration root from the
 * log-handler spec that the service names, falling back to "default". Each handle method builds
 * the entry with generateLog. generateLog asks getSOAPPartAsString for the whole message, the
 * header or the body, according to the configured mode, and the entry is written to LWLog.info,
 * through a named spec when one is configured. Failures are logged to LWLog.lafj and rethrown as
 * JAXRPCException, and a successful call returns true so the chain continues.
 */
package lafx.ws.foundation.handler;

import java.io.ByteArrayOutputStream;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

public class LWLogHandler extends LWHandler{
	/**
	 * Labels written into the first line of each log entry to tell request, response and fault
	 * messages apart.
	 */
	private static String REQUEST_MESSAGE_PREFIX = "REQUEST_SOAP_MESSAGE";
	private static String RESPONSE_MESSAGE_PREFIX = "RESPONSE_SOAP_MESSAGE";
	private static String FAULT_MESSAGE_PREFIX = "FAULT_SOAP_MESSAGE";
	
	private HandlerInfo info = null;
	
	private String serviceName;
	
	private static final String SPEC_PATH =	"/configuration/lafw/services/service";
	private static final String HANDLER_NAME ="log-handler";
	private static final String HANDLER_PREFIX = "/configuration/lafw/handler/log-handler";
	private static final String LOG_MODE 			= "mode";
	private static final String LOG_SPEC 			= "spec";
		
	/**
	 * Set by init through setHandlerRoot and read by every handle method, so init must run before
	 * any message is handled; HANDLER_ROOT is the prefix under which mode and spec are looked up.
	 */
	private String HANDLER_SPEC = "";
	private String HANDLER_ROOT = "";
	
	/**
	 * LWLogHandler init
	 * @param	HandlerInfo
	 * @return	void
	 * @throws	JAXRPCException
	 */
	public void init (HandlerInfo hi) {
		try {
			super.init(hi);
			info = hi;
			// The service entry of the handler config selects which service's log-handler spec
			// applies; an empty name is rejected and, like any error in this block, rethrown by
			// the catch below as LAFW_LHD_004.
			serviceName = (String)info.getHandlerConfig().get("service");
			if (serviceName.equals(null) || serviceName.equals("")){
				throw new LWException("LAFW_LHD_002", "ServiceName is not found.");
			}

			// Needs serviceName already set, since the spec lookup path embeds it.
			setHandlerRoot();
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "init", "LAFW_LHD_004", e.getMessage()));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "init", "LAFW_LHD_004", e.getMessage()), e);			
		}
	}
	
	/**
	 * LWLogoHandler Service handleRequest
	 * @param	SOAPContext
	 * @return	boolean
	 * @throws	JAXRPCException
	 */
	public boolean handleRequest(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
						
			// generate log
			String log = generateLog(REQUEST_MESSAGE_PREFIX, smc);

			// get log spec mode
			String spec = LWConfiguration.getInstance().getString(HANDLER_ROOT + "/" + LOG_SPEC, "");

			//out log
			if ("".equals(spec)) {
				// With no spec configured the entry goes to the plain info log; otherwise the spec
				// is passed to the two-argument println along with the text.
				LWLog.info.println(log);
			} else {
				LWLog.info.println(spec, log);
			}
			
			// Returning true lets the handler chain go on processing the message.
			return true;
		} catch(Exception e) {
			// The lafj entry carries only a fixed text, while the thrown JAXRPCException carries
			// the cause's message.
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleRequest", "LAFW_LHD_001", "handleRequest failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleRequest", "LAFW_LHD_001", e.getMessage()), e);
		}
	}
	
	/**
	 * LWLogoHandler handleResponse
	 * @param	SOAPContext
	 * @return	boolean
	 * @throws	JAXRPCException
	 */
	public boolean handleResponse(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
		
			// generate log
			String log = generateLog(RESPONSE_MESSAGE_PREFIX, smc);
			
			// get log spec mode
			String spec = LWConfiguration.getInstance().getString(HANDLER_ROOT + "/" + LOG_SPEC, "");

			//out log
			if ("".equals(spec)) {
				LWLog.info.println(log);
			} else {
				LWLog.info.println(spec, log);
			}
			
			return true;
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleResponse", "LAFW_LHD_002", "handleResponse failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleResponse", "LAFW_LHD_002", e.getMessage()), e);
		}
	}

	/**
	 * Same flow as handleRequest, labelled as a fault message and reported under LAFW_LHD_003.
	 */
	public boolean handleFault(MessageContext context) {
		try {
			SOAPMessageContext smc = (SOAPMessageContext) context;
		
			// generate log
			String log = generateLog(FAULT_MESSAGE_PREFIX, smc);
			
			// get log spec mode
			String spec = LWConfiguration.getInstance().getString(HANDLER_ROOT + "/" + LOG_SPEC, "");

			//out log
			if ("".equals(spec)) {
				LWLog.info.println(log);
			} else {
				LWLog.info.println(spec, log);
			}
			
			return true;
		} catch(Exception e) {
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleFault", "LAFW_LHD_003", "handleFault failed"));
			throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWLogHandler", "handleFault", "LAFW_LHD_003", e.getMessage()), e);

		}
		
	}	
	
	/**
	 * generate log
	 */
	private String generateLog(String messageType,SOAPMessageContext smc) throws LWException {
			
		String message = getSOAPPartAsString(smc);

		// set start delimiter
		StringBuffer logBuffer = new StringBuffer();
		// Example: a request gives the line " - [Message Type : REQUEST_SOAP_MESSAGE]" followed by
		// the message text chosen by the mode.
		logBuffer.append(" - [Message Type : ").append(messageType).append("]\n");

		logBuffer.append(message);
	
		return logBuffer.toString();
	}
	
	/**
	 * SOAPEnvelope convert to String
	 */
	private String getSOAPPartAsString(SOAPMessageContext context) throws LWException	{
		String 		strTargetMessage = null;
		String 		strMessageMode 	 = "";

		try {
			// The mode is upper-cased, so "all", "Header" or "body" in the configuration match;
			// any other value reaches the final else and throws LAFW_LHD_005.
			strMessageMode 	= LWConfiguration.getInstance().get(HANDLER_ROOT + "/" + LOG_MODE).toUpperCase();
			SOAPMessage	msg = context.getMessage();
			// SOAPEnvelop
			if("ALL".equals(strMessageMode)) {
				if (msg != null) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// ALL serializes the whole SOAP message; when msg is null nothing is written
					// and an empty string is returned.
					msg.writeTo(os);
					String encoding = LWConfiguration.getInstance().getString("/configuration/lafw/encoding-type", "");
					// With no encoding-type configured, the bytes are decoded with the platform
					// default charset.
					if ("".equals(encoding)) {
						strTargetMessage = os.toString();
					} else {
						strTargetMessage = os.toString(encoding);
					}
				}
			// SOAPHeader
			} else if("HEADER".equals(strMessageMode)) {
				// When was-name is JEUS in any case, header and body modes log a warning line
				// instead of the element.
				if("JEUS".equals(LWConfiguration.getInstance().getString("/configuration/lafw/was-name", "").toUpperCase())) {
					strTargetMessage = "!!!Warning!!! Jeus only have 'all' value in 'log-handler' of lafw.xml";
				} else {
					SOAPHeader header = msg.getSOAPPart().getEnvelope().getHeader();
					if(header != null)  {
						strTargetMessage = header.toString();
					} 
				}

			// SOAPBody
			} else if("BODY".equals(strMessageMode)) {
				if("JEUS".equals(LWConfiguration.getInstance().getString("/configuration/lafw/was-name", "").toUpperCase())) {
					strTargetMessage = "!!!Warning!!! Jeus only have 'all' value in 'log-handler' of lafw.xml";
				} else {
					SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
					if(body != null) {
						strTargetMessage = body.toString();
					}
				}

			} else {
				throw new LWException("LAFW_LHD_005", "Log Handler Mode is incorrectly registered in lafw.xml");
			}

			//null this case for return
			if (strTargetMessage == null) {
				strTargetMessage = "";
			} else {
				//connect to log is grace and can read easily. replace all string '<' 
				strTargetMessage = strTargetMessage.replaceAll("<", "\n<");
			}	
			
			// return message 
			return strTargetMessage;
			
		}catch (Exception e) {
			// Every failure, including LAFW_LHD_005 for a bad mode, is rewrapped as LAFW_LHD_006,
			// which the calling handle method wraps again.
			throw new LWException("LAFW_LHD_006","changing SOAPEnvelop object to xml string failed : " + e.getMessage(),e);
		}
	}


	/**
	 * get configuration informaion from lafw.xml
	 */
	private void setHandlerRoot() throws LWException {
		setHandlerSpec();
	    // Example: service "Order" with no log-handler entry resolves spec "default", giving
	    // "/configuration/lafw/handler/log-handler<default>"; mode and spec are then read from
	    // that plus "/mode" and "/spec".
	    HANDLER_ROOT	= HANDLER_PREFIX + "<" + HANDLER_SPEC + ">" ;
	    
	}

	/**
	 * extract handler spec. default spec is always "default"
	 */
	private void setHandlerSpec() throws LWException {
		String basePath = SPEC_PATH + "<" + serviceName + ">" + "/" + HANDLER_NAME;
		
		// The service's log-handler entry names the spec; when it is absent, "default" is used.
		HANDLER_SPEC = LWConfiguration.getInstance().getString(basePath, "default");
	}
	
}
