package lafx.ws.foundation.handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.attachment.LWAttachUtils;

/**
 * <h2>Handler for sending/receiving Attachments on Java Messages by Providers</h2>
 * <p/>
 * 	This handler saves all the files attached to the Request to the directory which you have set via configuration,
 	and attaches to the Response all the files named in its 'attachFile'/'fileName' elements.
 	<br>
 	<i>The parameter <b>serviceName</b> is passed to <b>LWConfiguration </b>. The directories and the provider mode are
 	described in "lafw.xml".</i>
 	<br>
*/
public class LWAttachmentProviderHandler extends LWHandler {

	/** The prefix path for looking up the handler information in lafw.xml */
	private static final String SPEC_PATH = "/configuration/lafw/services/service";

	/** The name of this handler */
	private static final String HANDLER_NAME = "attachment-handler";

	/** The prefix path of this handler section in lafw.xml */
	private static final String HANDLER_PREFIX = "/configuration/lafw/handler/attachment-handler";

	/** It's an attachment directory where Providers send from */
	private static final String SEND_DIRECTORY = "send-directory";
	
	/** It's an attachment directory where Providers save to */
	private static final String RECEIVE_DIRECTORY = "receive-directory";

	/** <code>PROVIDER_MODE</code> :SEND_ONLY or RECEIVE_ONLY or BOTH */
	private static final String PROVIDER_MODE = "provider-mode";

	/** Handler information */
	private HandlerInfo info = null;
	
	/** The service name */
	private String serviceName = null;

	/** Spec value and Root value saved in "lafw.xml" */
	private String HANDLER_SPEC = "", HANDLER_ROOT = "";

	/**
	 * Creates a new instance of LWAttachmentProviderHandler
	 */
	public LWAttachmentProviderHandler() {}

	/**
	 * Override Handler's init method
	 *  Ask for the information of serviceName.
	 */
	public void init(HandlerInfo info) {
		super.init(info);
		this.info = info;
		
		try {
			// get the service name from the HandlerInfo instance
			serviceName = (String) this.info.getHandlerConfig().get("service");
	
			// The name is checked before setHandlerRoot, so the spec path is never built from a
			// missing name.
			if(serviceName==null || serviceName.trim().equals("")) {
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
			}
			// HANDLER_ROOT is fixed here. All getters of this class use it without reading the
			// spec again.
			this.setHandlerRoot();

		}	catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"init",
					"LAFW_ASH_002",
					ex.getMessage()));
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"init",
					"LAFW_ASH_002",
					ex.getMessage()),
				ex);
		}
	}
	
	/**
	 * Save all the attached Files from a request message
	 */
	public boolean handleRequest(MessageContext context) {
		try {
			SOAPMessage soapMsg = ((SOAPMessageContext)context).getMessage();
	
			// Read from configuration on every request; an invalid mode fails the request with
			// LAFW_ASH_003.
			String attachMode = this.getAttachMode();
	
			if ( attachMode.trim().equalsIgnoreCase("RECEIVE_ONLY") ||
					attachMode.trim().equalsIgnoreCase("BOTH")) {
					String recvDir = this.getReceiveDirectory();

				// Runs before the endpoint receives the request, so the saved files exist when the
				// service runs. SEND_ONLY saves nothing.
				LWAttachUtils.saveAttachments(soapMsg, recvDir); 
			}
			return true;
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"handleRequest",
					"LAFW_ASH_003",
					ex.getMessage()));
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"handleRequest",
					"LAFW_ASH_003",
					ex.getMessage()),
				ex);
		}
	}

	/**
	 * Attach the files named in the response message from the send directory configured in "lafw.xml"
	 */
	public boolean handleResponse(MessageContext context) {
		try {
			
			String attachMode = this.getAttachMode();
			
			// getAttachMode returns a trimmed, upper-case value, so plain equals is enough here.
			if ( attachMode.equals("SEND_ONLY") ||
					attachMode.equals("BOTH")){

				String sendDir = this.getSendDirectory();
				List sendFileList = new ArrayList();
				SOAPMessage soapMsg = ((SOAPMessageContext)context).getMessage();
				
				// get the 'attachFile' element List
				List elements = new ArrayList();
				// Collects every 'attachFile' element anywhere in the body, with names compared
				// case-insensitively. An attachFile nested in another one is not collected
				// separately.
				this.findAllElementsByName(soapMsg.getSOAPPart().getEnvelope().getBody(), "attachFile", elements);
				
				// get the 'fileName' element List
				for(Iterator it = elements.iterator(); it.hasNext() ; ){
					List fileNameList = new ArrayList();
					// Each 'fileName' below an attachFile names one file relative to sendDir.
					this.findAllElementsByName((SOAPElement)it.next(), "fileName", fileNameList);
					for(Iterator fileIt = fileNameList.iterator(); fileIt.hasNext() ;){
						// For example, sendDir "/data/out/" and fileName "r/a.pdf" give
						// "/data/out/r/a.pdf".
						File file = new File(sendDir + ((SOAPElement)fileIt.next()).getValue());
						// Canonical paths resolve ".." and links, so a name leading outside
						// sendDir fails with LAFW_ASH_005 before the existence check.
						if(!this.isInsideDirectory(new File(sendDir), file)){
							throw new LWException("LAFW_ASH_005", "The file is not in the send directory: "+file.getPath());
						}
						if(file.exists()){
							sendFileList.add(file);
						}else{
							// A single missing file aborts the whole response; nothing is
							// attached.
							throw new LWException("LAFW_ASH_005", "The file does not exist: "+file.getPath());
						}
					}
				}
				
				// If no file names are found, the response is sent unchanged.
				if(sendFileList.size() > 0){
					LWAttachUtils.attachFiles(soapMsg, (File[])sendFileList.toArray(new File[sendFileList.size()]));
				}
			}
			return true;
				
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"handleResponse",
					"LAFW_ASH_006",
					ex.getMessage()));
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentProviderHandler",
					"handleResponse",
					"LAFW_ASH_006",
					ex.getMessage()),
				ex);
		}
	}

	/**
	 * Method getSendDirectory.
	 * Get the Send Directory where all files to attach would be sent from, configured via "lafw.xml".
	 * User should configure "lafw.xml" to assign the send-directory.
	 * <br>
	 * lafw.xml Example:
	 *<b> 
	 * <attachment-handler>
	 *		<default>
	 *			<send-directory>/WEB-INF/JWS/results/upload</send-directory>
	 *       </default>
	 * </attachment-handler>
	 * </b> 
	 * @return sendDir The directory the files to attach are read from.
	 */
	private String getSendDirectory() throws LWException
	{
		String sendDir = null;
		try
		{
			sendDir = LWConfiguration.getInstance().getString(
					HANDLER_ROOT + "/" + SEND_DIRECTORY, "");

			if ( sendDir == null || sendDir.trim().equals(""))
			{
				throw new LWException("LAFW_ASH_007",
									  "There is no directory at lafw.xml");
			}
			if( ! sendDir.endsWith(File.separator))
			{
				sendDir += File.separator;
			}
			return sendDir;
		} catch (LWConfigurationException ex)
		{
			throw new LWException("LAFW_ASH_008",
								  "To get directory failed: " + ex.getMessage(),
								  ex);
		}
	}
	
	/**
	 * Method getReceiveDirectory.
	 * Get the Receive Directory where all received attached files would be saved to.
	 * User should configure "lafw.xml" to assign the directory.
	 * <br>
	 * lafw.xml Example:
	 *<b> 
	 * <attachment-handler>
	 *		<default>
	 *			<receive-directory>/WEB-INF/JWS/results/upload</receive-directory>
	 *       </default>
	 * </attachment-handler>
	 * </b> 
	 * @return rcvDir The directory where all received files are saved to.
	 */
	private String getReceiveDirectory() throws LWException
	{
		String rcvDir = null;
		try
		{
			LWConfiguration config = LWConfiguration.getInstance();
	
			rcvDir = config.getString(
					HANDLER_ROOT + "/" + RECEIVE_DIRECTORY, "");
	
			if ( rcvDir == null || rcvDir.trim().equals(""))
			{
				throw new LWException("LAFW_ASH_009",
									  "There is no attachment directory at lafw.xml");
			}
			if( ! rcvDir.endsWith(File.separator))
			{
				rcvDir += File.separator;
			}
			return rcvDir;
		} catch (LWConfigurationException ex)
		{
			throw new LWException("LAFW_ASH_010",
								  "To get save-directory failed: " + ex.getMessage(),
								  ex);
		}
	}
	
	/**
	 * Method getAttachMode.
	 * Get Attachment mode from the provider-mode entry of this handler section in "lafw.xml"
	 * @return 
	 * String
	 * The attachment mode: 
	 * <br>
	 * SEND_ONLY: The Provider attaches the named files to the Response message
	 * <br>
	 * RECEIVE_ONLY: The Provider saves all files attached to the Request message
	 * <br>
	 * BOTH: The Provider saves the files of the Request and attaches files to the Response
	 */
	private String getAttachMode() throws LWException
	{
		String attachMode = null;
		
		try
		{
			attachMode = LWConfiguration.getInstance().getString(
					HANDLER_ROOT + "/" + PROVIDER_MODE, "").trim().toUpperCase();

			// Empty after trimming, or any value other than the three modes, is rejected.
			if ( attachMode.length() < 1 || 
				      !(attachMode.equals("SEND_ONLY") || 
				    	attachMode.equals("RECEIVE_ONLY") ||
				    	attachMode.equals("BOTH")) )
			{
				throw new LWException("LAFW_ASH_011",
									  "Wrong attachmode or wrong serviceName at lafw.xml");

			}
			return attachMode;
		} catch (LWConfigurationException ex)
		{
			throw new LWException("LAFW_ASH_012",
								  "getting attachment mode failed : " + ex.getMessage(),
								  ex);
		}

	}

	/**
	 * collect the elements with the given name below a parent element;
	 * the children of a matching element are not searched
	 * @param parentElement the element to search from
	 * @param elementName the local name to look for (case-insensitive)
	 * @param elementList the list the matching elements are added to
	 */
	private void findAllElementsByName(SOAPElement parentElement, String elementName
																, List elementList){
		SOAPElement childSOAPElm;
		// A match is added and its children are not searched.
		if(this.isElementByName(parentElement, elementName)){
			elementList.add(parentElement);
		} else {
			for(Iterator it = parentElement.getChildElements(); it.hasNext(); ){
				Object childObj = it.next();
				// getChildElements can also return text nodes; only SOAPElements are searched.
				if(childObj instanceof SOAPElement){
					childSOAPElm = (SOAPElement)childObj;
					this.findAllElementsByName(childSOAPElm, elementName, elementList);
				}
			}
		}
	}	

	/**
	 * check if a file lies below the given directory
	 * @param dir the directory
	 * @param file the file to check
	 * @return boolean
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		// getCanonicalPath can throw IOException, which handleResponse turns into a
		// JAXRPCException.
		String base = dir.getCanonicalPath();
		// Without the separator, "/data/out" would also accept "/data/outside/x". The directory
		// itself never matches, because "/data/out" does not start with "/data/out/".
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * check if it is a specific element depending on a element name
	 * @param xmlElm
	 * @param elementNM
	 * @return boolean
	 */
	private boolean isElementByName(SOAPElement xmlElm, String elementNM){
		if(xmlElm.getElementName().getLocalName().equalsIgnoreCase(elementNM))
			return true;
		else
			return false;
	}
	
	/**
	 * Method setHandlerRoot
	 *  A private method to sets <b>HANDLER_ROOT</b> property by calling <b> setHandlerSpec()</b>
	 *  <br><br>
	 *  For instance,<br>
	 *  "/configuration/lafw/handler/attachment-handler<" + HANDLER_SPEC +">"
	 */
	private void setHandlerRoot() throws LWException {
		this.setHandlerSpec();
		this.HANDLER_ROOT =  HANDLER_PREFIX + "<" + this.HANDLER_SPEC + ">";
	}

	/**
	 *  Method setHandlerSpec 
	 *  A private method to read the value which names the section of this handler used by the service in lafw.xml.
	 *  It is read from "/configuration/lafw/services/service<" + serviceName + ">/attachment-handler"
	 *  and is "default" when not set.
	 */
	private void setHandlerSpec() throws LWException {
		String specPath =  SPEC_PATH + "<" + serviceName+">/" + HANDLER_NAME;
		HANDLER_SPEC = LWConfiguration.getInstance().getString(specPath, "default");
	}

}
