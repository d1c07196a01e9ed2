/*
 * Stores symmetric keys for the cipher subclasses, which supply encrypt, decrypt, generateKey and
 * getKey. saveKey turns a key into MIME Base64 text and writes it as a named <key> element into an
 * XML file. The path of that file comes from the service's security-handler configuration.
 * getFileName resolves the path through setHandlerRoot and setHandlerSpec and caches the handler
 * name and root path in instance fields on first use, so an instance stays tied to the first
 * service id it resolves.
 */
package lafx.ws.foundation.security;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.Iterator;
import java.util.List;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

import java.util.Base64;

public abstract class LWAbstractSecurity {
	protected final static String SPEC_PATH = "/configuration/lafw/services/service";
	protected final static String HANDLER_NAME = "security-handler";
	protected final static String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";
	protected final static String SECURITY_FILENAME = "key/filename";
	protected final static String SECURITY_KEYNAME = "key/keyname";
	protected final static String SECURITY_ALGORITHM = "algorithm";

	/**
	 * Empty until setHandlerSpec runs. getFileName treats the empty value as "not yet resolved",
	 * and HANDLER_ROOT is only meaningful once this field is set.
	 */
	protected String HANDLER_SPEC = "";
	protected String HANDLER_ROOT = "";
	
	public abstract String encrypt(Key key, String s) throws LWException;
	public abstract String decrypt(Key key, String s) throws LWException;
	public abstract Key generateKey() throws LWException;
	public abstract Key getKey(String filename, String svcId) throws LWException;
	
	public static void main(String[] args) throws LWException
	{
		
	}
	
	/**
	 * fileName is the key's name attribute, not a path; the path comes from getFileName(svcId). If
	 * a <key> with that name exists, its text is overwritten; otherwise a new one is appended
	 * under the root. The whole document is then rewritten. Any failure, including a <key> without
	 * a name attribute, is logged and rethrown as LWException LAFW_AS_001.
	 */
	public void saveKey(String fileName,Key key,String svcId) throws LWException
	{
		try{
				
			// A 16-byte AES key encodes to 24 characters and a 24-byte DESede key to 32, both
			// under the MIME 76-character line limit, so the stored key text is a single line.
			Base64.Encoder endecoder = Base64.getMimeEncoder();
			String s = endecoder.encodeToString(key.getEncoded());
			String f = getFileName(svcId);

			File file = new File(f);
			Document document = null;
			
			if(file.exists())
			{				
				SAXBuilder builder = new SAXBuilder();
				// no external entities in the key file
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				document = builder.build(f);

				// Searches every <key> anywhere in the document, not just children of the root;
				// the first name match is the one replaced.
				List list = XPath.newInstance("//key").selectNodes(document);
				Iterator i = list.iterator();
				boolean bExist = false;
				
				while(i.hasNext())
				{
					Element node = (Element) i.next();
			  		
					if(node.getAttributeValue("name").equals(fileName) == true)
					{
						bExist = true;
						
						node.setText(s);
						LWLog.debug.println("Key replaced:" + fileName);
						
						break;
					}
				}
				if(bExist == false)
				{
					Element root = document.getRootElement();
					Element nKey = new Element("key");
					nKey.setAttribute("name",fileName);
					nKey.setText(s);
					root.addContent(nKey);
				}
			} else {
				Element root = new Element("keys");
				Element nKey = new Element("key");
				nKey.setAttribute("name",fileName);
				nKey.setText(s);
				root.addContent(nKey);
				document = new Document(root);
			}
					
			// Output uses LF line endings and two-space indentation, and TRIM mode strips
			// whitespace around text content so the key text sits directly inside its element.
			XMLOutputter outputter = new XMLOutputter();
					
			Format f2= outputter.getFormat();
			f2.setLineSeparator("\n");
			f2.setIndent("  ");
			f2.setTextMode(Format.TextMode.TRIM);
			outputter.setFormat(f2);
					
			// false truncates the file and replaces it completely rather than appending.
			FileOutputStream fos = new FileOutputStream(file,false);
					
			outputter.output(document,fos);
			fos.flush();
			fos.close();
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAbstractSecurity","saveKey","LAFW_AS_001",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAbstractSecurity","saveKey","LAFW_AS_001",e.getMessage()),e);	
		}		
	}
	
	protected String getFileName(String svcId) throws LWException
	{
		// Only the first call resolves the handler; later calls, even with another svcId, reuse
		// the cached HANDLER_ROOT.
		if("".equals(HANDLER_SPEC)) setHandlerRoot(svcId);
		
		// Returns "" when the handler has no key/filename entry.
		String fileName =  LWConfiguration.getInstance().getString(HANDLER_ROOT+"/"+SECURITY_FILENAME,"");
		
		return fileName;
	}

	protected void setHandlerRoot(String svcId) throws LWException
	{
		setHandlerSpec(svcId);
		
		// If the service resolves to handler "default", the root becomes
		// /configuration/lafw/handler/security-handler<default>, and the file path is read from
		// its key/filename child.
		HANDLER_ROOT = HANDLER_PREFIX+"<"+HANDLER_SPEC+">";
	}

	protected void setHandlerSpec(String svcId) throws LWException
	{

		// For svcId "orders" the lookup path is
		// /configuration/lafw/services/service<orders>/security-handler.
		String spec = SPEC_PATH+"<"+svcId+">/"+HANDLER_NAME;
		//default로 혹시 모를 경우를 대비함.
		HANDLER_SPEC = LWConfiguration.getInstance().getString(spec,"default");
	}
	

}
