package lafx.ws.foundation.handler;

import java.io.File;
import java.util.StringTokenizer;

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
import lafx.ws.support.zip.LZip;

/**
 * <h2>Handler for compressing a directory and attaching it to the Request</h2>
 * <p/>
 * 	Before the Request is sent, this handler compresses the compression directory configured in "lafw.xml"
 	into one zip file and attaches it. After the Response, the zip file is deleted again.
 	<br>
 	<i>The parameter <b>serviceName</b> is passed to <b>LWConfiguration </b>. The compression directory is
 	described in "lafw.xml".</i>
 	<br>
*/
public class LWCompressionHandler extends LWHandler {
	// The handler information
	private HandlerInfo info = null;

	// The service name
	private String serviceName = null;

	private static final String SPEC_PATH = "/configuration/lafw/services/service";
	private static final String HANDLER_NAME = "compression-handler";
	private static final String HANDLER_PREFIX = "/configuration/lafw/handler/compression-handler";
	private static final String COMPRESSION_DIRECTORY = "compression-directory";
	private static final String EXT_FILTERS = "ext-filters";
	private static final String COMPRESSION_FILE_NAME = "laf_compression.zip";

	//  Spec value and Root value from "lafw.xml"
	private String HANDLER_SPEC = "", HANDLER_ROOT = "";

	/**
	 * Creates a new instance of LWCompressionHandler
	 */
	public LWCompressionHandler() {}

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
			// setHandlerRoot runs before the blank-name check in this handler.
			this.setHandlerRoot();

			if(serviceName==null || serviceName.trim().equals("")) {
				throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
			}

		}	catch (Exception ex) {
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
	 * Compress the compression directory and attach the zip file to the request message
	 */
	public boolean handleRequest(MessageContext context) {
		File file = null;
		SOAPMessage soapMsg = ((SOAPMessageContext)context).getMessage();
		
		try {
			String compDir = this.getCompressionDirectory();
			File compDirectory = new File(compDir);
			// list() returns null when the path is not a readable directory, and nothing is
			// attached then. An empty directory gives an empty array and is still compressed.
			if(compDirectory.list() != null){
				// Each request zips to a temporary file of its own, kept in the context for
				// handleResponse, so overlapping requests never share one archive.
				file = File.createTempFile("laf_compression", ".zip");
				context.setProperty(COMPRESSION_FILE_NAME, file);
				LZip.compress(compDirectory, file);
				// The whole directory travels as this one zip attachment, named COMPRESSION_FILE_NAME.
				LWAttachUtils.attachFile(soapMsg, file, null, COMPRESSION_FILE_NAME);
			}

			return true;
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleRequest",
					"LAFW_ACH_005",
					ex.getMessage()));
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
	 * Delete the zip file created for the request
	 */
	public boolean handleResponse(MessageContext context) {
		try {
			// Deletes the zip that this message's request created. The result of delete is
			// ignored, so an already missing file is not an error.
			File fileToDelete = (File) context.getProperty(COMPRESSION_FILE_NAME);
			if(fileToDelete != null) {
				fileToDelete.delete();
			}				
			return true;
		} catch (Exception ex) {
			LWLog.lafj.println(
				LWLogUtils.toDefaultLogForm(
					"LWAttachmentConsumerHandler",
					"handleRequest",
					"LAFW_ACH_005",
					ex.getMessage()));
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
	 * Method getCompressionDirectory.
	 * Get the directory to compress, configured via "lafw.xml".
	 * User should configure "lafw.xml" to assign the compression-directory.
	 * <br>
	 * lafw.xml Example:
	 *<b> 
	 * <compression-handler>
	 *		<default>
	 *			<compression-directory>/WEB-INF/JWS/results/upload</compression-directory>
	 *       </default>
	 * </compression-handler>
	 * </b> 
	 * @return compDir The directory to compress, ending with a separator.
	 */
	private String getCompressionDirectory() throws LWException
	{
		String compDir = null;
		try
		{
			LWConfiguration config = LWConfiguration.getInstance();
			// Re-reads the spec for the service before the directory is looked up.
			this.setHandlerRoot();
			compDir = config.getString(
					HANDLER_ROOT + "/" + COMPRESSION_DIRECTORY, "");

			if ( compDir == null || compDir.trim().equals(""))
			{
				throw new LWException("LAFW_ACH_011",
									  "There is no compression directory at lafw.xml");
			}
			if( ! compDir.endsWith(File.separator))
			{
				compDir += File.separator;
			}
			return compDir;
		} catch (LWConfigurationException ex)
		{
			throw new LWException("LAFW_ACH_008",
								  "To get save-directory failed: " + ex.getMessage(),
								  ex);
		}
	}
	
	/**
	 * Splits the ext-filters entry at commas into upper-case, trimmed values. For example, "jpg,
	 * Png" gives {"JPG", "PNG"}. StringTokenizer skips empty tokens, so "a,,b" gives two values,
	 * and a missing entry gives an empty array.
	 */
	private String[] getExtFilters() throws LWException
	{
		StringTokenizer stn = null;
		
		try
		{
			String filters = LWConfiguration.getInstance().getString(
					HANDLER_ROOT + "/" + EXT_FILTERS, "").toUpperCase();

			stn = new StringTokenizer(filters, ",");
			
			String [] result = new String[stn.countTokens()];
			int i =0;
			while(stn.hasMoreTokens() ){
				result[i] = stn.nextToken().trim();
				i++;
			}

			return result;
		} catch (LWConfigurationException ex)
		{
			throw new LWException("LAFW_ACH_009",
								  "getting extension Filter failed : " + ex.getMessage(),
								  ex);
		}

	}

	/**
	 * Method setHandlerRoot
	 *  A private method to sets <b>HANDLER_ROOT</b> property by calling <b> setHandlerSpec()</b>
	 *  <br><br>
	 *  For instance,<br>
	 *  "/configuration/lafw/handler/compression-handler<" + HANDLER_SPEC +">"
	 */
	private void setHandlerRoot() throws LWException {
		this.setHandlerSpec();
		// For example, the spec "default" gives
		// "/configuration/lafw/handler/compression-handler<default>".
		this.HANDLER_ROOT =  HANDLER_PREFIX + "<" + this.HANDLER_SPEC + ">";
	}

	/**
	 *  Method setHandlerSpec 
	 *  A private method to read the value which names the section of this handler used by the service in lafw.xml.
	 *  It is read from "/configuration/lafw/services/service<" + serviceName + ">/compression-handler"
	 *  and is "default" when not set.
	 */
	private void setHandlerSpec() throws LWException {
		// For example, the service "Echo" gives
		// "/configuration/lafw/services/service<Echo>/compression-handler". Without that entry the
		// spec is "default".
		String specPath =  SPEC_PATH + "<"+serviceName+">/" + HANDLER_NAME;
		
		HANDLER_SPEC = LWConfiguration.getInstance().getString(specPath, "default");
	}

}
