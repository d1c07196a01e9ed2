package lafx.ws.foundation.handler;

import java.io.File;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.attachment.LWAttachUtils;
import lafx.ws.foundation.attachment.LWFileInfo;

/**
 * <h2>Handler for sending/receiving Attachments on Java Messages by Consumers</h2>
 * <p/>
 * 	This handler attaches all the files given via the handler configuration to the Request BEFORE
 	sending it. And it saves all the files contained in the Response to the directory which you've specified via configuration.
 	<br>
 	<br>
 	<i>The handler configuration holds the entries <b>"service"</b> (the service name) and <b>"fileInfo"</b>
 	(an LWFileInfo or an LWFileInfo array). The service name is used to look up the
 	send directory, the receive directory and the consumer mode in "lafw.xml".</i>
 	<br>
*/
public class LWAttachmentConsumerHandler extends LWHandler {
	/** Handler information*/
	private HandlerInfo info = null;

	/** The service name */
	private String serviceName = null;
	
	/** Files to attach to the request */
	private LWFileInfo[] fileInfo = null;
	/** The prefix path for looking up the handler information in lafw.xml */
	private static final String SPEC_PATH = "/configuration/lafw/services/service";

	/** The name of this handler */
	private static final String HANDLER_NAME = "attachment-handler";

	/** The prefix path of this handler section in lafw.xml */
	private static final String HANDLER_PREFIX = "/configuration/lafw/handler/attachment-handler";

	/** <code>SEND_DIRECTORY</code> is the attachment directory where Cosumers send from */
	private static final String SEND_DIRECTORY = "send-directory";
	
	/** <code>"RECEIVE_DIRECTORY"</code> is the attachment directory where Consumers would save files to*/
	private static final String RECEIVE_DIRECTORY = "receive-directory";
	
	/** <code>CONSUMER_MODE</code> :SEND_ONLY or RECEIVE_ONLY or BOTH */
	private static final String CONSUMER_MODE = "consumer-mode";
	
	/** Spec value and Root value saved in "lafw.xml" */
	private String HANDLER_SPEC = "", HANDLER_ROOT = "";

	/**
	 * Creates a new instance of LWAttachmentConsumerHandler
	 */
	public LWAttachmentConsumerHandler() {
	}

	/**
	 * @see javax.xml.rpc.handler.Handler#init(javax.xml.rpc.handler.HandlerInfo)
	 * Reads the service name and the files to attach from the handler configuration
	 * @param info
	 * handler information
	 */
	public void init(HandlerInfo info) {
		// The handler configuration is read only here; every later call uses the fields set below.
		super.init(info);
		this.info = info;

		try {
			// get the service name from the HandlerInfo instance at client side
			serviceName = (String) this.info.getHandlerConfig().get("service");
			// The fileInfo entry may be one LWFileInfo or an array of them. Any other type, or no
			// entry, leaves fileInfo null, and handleRequest then attaches nothing.
			Object fileObj = this.info.getHandlerConfig().get("fileInfo");
			
			// Fixes HANDLER_ROOT for getSendDirectory and getAttachmode. getReceiveDirectory
			// resolves it again on each call.
			this.setHandlerRoot();
			
			if(fileObj instanceof LWFileInfo[])
			{
				fileInfo = (LWFileInfo[])fileObj;
			} else if (fileObj instanceof LWFileInfo)
			{
				fileInfo = new LWFileInfo[1];
				fileInfo[0] = (LWFileInfo) fileObj;
			}

			// A missing or blank service name fails init. This and every other exception in this
			// block is logged and rethrown as a JAXRPCException with code LAFW_ACH_003.
			if (serviceName == null || serviceName.trim().equals("")) {
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
			}
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"init",
					"LAFW_ACH_003",
					ex.getMessage()));
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"init",
					"LAFW_ACH_003",
					ex.getMessage()),
				ex);
		}
	}

	/**
	 * @see javax.xml.rpc.handler.Handler#handleRequest(javax.xml.rpc.handler.MessageContext)
	 * Attach all the files configured to the request message before sending
	 */
	public boolean handleRequest(MessageContext context) {
		SOAPMessage soapMsg = null;
		String fileName = null;
		SOAPMessageContext smc = (SOAPMessageContext) context;

		soapMsg = smc.getMessage();
		File file = null;
		String attachMode = null;
		
		try {
			
			// With no files configured the request passes unchanged. The consumer mode is not read
			// in that case, so a wrong consumer-mode is not reported here.
			if(fileInfo == null)
			{
				return true;
			}

			// getAttachmode throws for any value other than SEND_ONLY, RECEIVE_ONLY or BOTH.
			// RECEIVE_ONLY attaches nothing to the request.
			attachMode = this.getAttachmode();
			if (attachMode.trim().equalsIgnoreCase("SEND_ONLY")
				|| attachMode.trim().equalsIgnoreCase("BOTH")) {
				String sendDir = this.getSendDirectory();
				
				File [] files = new File[this.fileInfo.length];
				for(int i=0; i< fileInfo.length ; i++)
				{
					// sendDir always ends with a separator, so the name is appended directly. For
					// example, "/data/send/" and "a.txt" give "/data/send/a.txt".
					file = new File(sendDir + fileInfo[i].getFileName());
					
					// One missing file aborts the whole request before anything is attached.
					if (!file.exists()) {
						throw new LWException("LAFW_ACH_004", "The file does not exist");
					}
					files[i] = file;
				}

				// All files are attached in one call, in the order of fileInfo.
				LWAttachUtils.attachFiles(soapMsg, files);
			}
			return true;
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleRequest",
					"LAFW_ACH_005",
					ex.getMessage()));
			// Any failure here becomes a JAXRPCException, so the request is not sent.
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleRequest",
					"LAFW_ACH_005",
					ex.getMessage()),
				ex);
		}
	}

	/**
	 * @see javax.xml.rpc.handler.Handler#handleResponse(javax.xml.rpc.handler.MessageContext)
	 * Save all the files attached to a response Message after sending a request to Server.
	 * Note: the files are saved only in RECEIVE_ONLY or BOTH mode.
	 */
	public boolean handleResponse(MessageContext context) {
		try {
			String attachMode = this.getAttachmode();

			if (attachMode.trim().equalsIgnoreCase("RECEIVE_ONLY")
				|| attachMode.trim().equalsIgnoreCase("BOTH")) {
				String receiveDir = this.getReceiveDirectory();

				SOAPMessage soapMsg = ((SOAPMessageContext) context).getMessage();

				// Attachments of the response are written into receiveDir. SEND_ONLY leaves the
				// response untouched.
				LWAttachUtils.saveAttachments(soapMsg, receiveDir);
			}
			return true;
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleResponse",
					"LAFW_ACH_006",
					ex.getMessage()));
			throw new JAXRPCException(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleResponse",
					"LAFW_ACH_006",
					ex.getMessage()));
		}
	}

	/**
	 * Method getSendDirectory.
	 * <br>
	 * Get the Send Directory where all files attached to the request message would be sent from, configured via "lafw.xml".
	 * User should configure "lafw.xml" to assign the send-directory.
	 * <br>
	 * "lafw.xml" Example:
	 *<b> 
	 * <handler>
	 *		<attachment-handler>
	 *			<default>
	 *				<send-directory>/WEB-INF/JWS/results/upload</send-directory>
	 *    		</default>
	 *		</attachment-handler>
	 * </handler>
	 * </b> 
	 * @return String
	 * The directory the files to attach are read from, ending with a separator.
	 */
	private String getSendDirectory() throws LWException {
		String sendDir = null;
		try {
			sendDir =
				LWConfiguration.getInstance().getString(
					HANDLER_ROOT + "/" + SEND_DIRECTORY,
					"");

			// The default "" turns a missing entry into LAFW_ACH_010, the same as a blank entry.
			if (sendDir == null || sendDir.trim().equals("")) {
				throw new LWException("LAFW_ACH_010", "There is no directory at lafw.xml");
			}

			// The trailing separator lets callers append file names without adding one.
			if (!sendDir.endsWith(File.separator)) {
				sendDir += File.separator;
			}

			return sendDir;
		} catch (LWConfigurationException ex) {
			throw new LWException(
				"LAFW_ACH_007",
				"To get directory failed: " + ex.getMessage(),
				ex);
		}
	}

	/**
	 * Method getReceiveDirectory.
	 * Get the Receive Directory where all files contained in Response Messages are saved to.
	 * User should configure "lafw.xml" to assign the directory.
	 * <br>
	 * "lafw.xml" Example:
	 *<b> 
	 * <handler>
	 *		<attachment-handler>
	 *			<default>
	 *				<receive-directory>/WEB-INF/JWS/results/upload</receive-directory>
	 *    		</default>
	 *		</attachment-handler>
	 * </handler>
	 * </b> 
	 * @return String
	 * The directory where all received files are saved to.
	 */
	private String getReceiveDirectory() throws LWException {
		String rcvDir = null;
		try {
			LWConfiguration config = LWConfiguration.getInstance();
			// Re-reads the spec for the service before the directory is looked up.
			this.setHandlerRoot();

			rcvDir = config.getString(HANDLER_ROOT + "/" + RECEIVE_DIRECTORY, "");

			if (rcvDir == null || rcvDir.trim().equals("")) {
				throw new LWException(
					"LAFW_ACH_011",
					"There is no attachment directory at lafw.xml");
			}

			if (!rcvDir.endsWith(File.separator)) {
				rcvDir += File.separator;
			}

			return rcvDir;
		} catch (LWConfigurationException ex) {
			throw new LWException(
				"LAFW_ACH_008",
				"To get save-directory failed: " + ex.getMessage(),
				ex);
		}
	}

	/**
	 * Method getAttachmode.
	 * Get Attachment mode from the consumer-mode entry of this handler section in "lafw.xml"
	 * @return 
	 * String
	 * The attachment mode: 
	 * <br>
	 * SEND_ONLY: The Client attaches the configured files to the Request message
	 * <br>
	 * RECEIVE_ONLY: The Client saves all files attached to the Response message
	 * <br>
	 * BOTH: The Client attaches files to the Request and saves the files attached to the Response
	 */
	private String getAttachmode() throws LWException {
		String attachMode = null;
		try {
			attachMode =
				LWConfiguration.getInstance().getString(
					HANDLER_ROOT + "/" + CONSUMER_MODE,
					"");

			// Only case is normalised. A value with surrounding spaces fails the check below.
			attachMode = attachMode.toUpperCase();

			// A missing entry yields "" and fails like an unknown value. A wrong service name can
			// point to a section without this entry, which is why the message names both causes.
			if (attachMode.trim().equals("")
				|| !(attachMode.equals("SEND_ONLY")
					|| attachMode.equals("RECEIVE_ONLY")
					|| attachMode.equals("BOTH"))) {
				throw new LWException(
					"LAFW_ACH_012",
					"Wrong attachmode or wrong serviceName at lafw.xml");
			}

			return attachMode;
		} catch (LWConfigurationException ex) {
			throw new LWException(
				"LAFW_ACH_009",
				"getting attachment mode failed : " + ex.getMessage(),
				ex);
		}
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

		// For example, the spec "default" gives
		// "/configuration/lafw/handler/attachment-handler<default>".
		this.HANDLER_ROOT =
			HANDLER_PREFIX + "<" + this.HANDLER_SPEC + ">";

	}

	/**
	 *  Method setHandlerSpec 
	 *  A private method to read the value which names the section of this handler used by the service in lafw.xml.
	 *  It is read from "/configuration/lafw/services/service<" + serviceName + ">/attachment-handler"
	 *  and is "default" when not set.
	 */
	private void setHandlerSpec() throws LWException {
		// For example, the service "Echo" gives
		// "/configuration/lafw/services/service<Echo>/attachment-handler". Without that entry the
		// spec is "default".
		String specPath =
			SPEC_PATH + "<" + serviceName +">/" + HANDLER_NAME;
		HANDLER_SPEC = LWConfiguration.getInstance().getString(specPath, "default");
	}

}
