/*
 * Encrypts or decrypts the text of a SOAP body in place for one service. The service's
 * security-handler entry names an LWAbstractSecurity subclass, which getSecurityAlgorithm loads
 * and instantiates. The Request methods walk the body recursively and pass every text child to the
 * SOAPElement methods, which fetch the named key and replace the text with ciphertext or
 * plaintext. Elements and attributes are left as they are; only text values change.
 */
package lafx.ws.foundation.security;

import java.util.Iterator;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

public class LWSoapSecurityUtil
{
	protected final static String SPEC_PATH = "/configuration/lafw/services/service";
	protected final static String HANDLER_NAME = "security-handler";
	protected final static String HANDLER_PREFIX = "/configuration/lafw/handler/security-handler";
	protected final static String SECURITY_ALGORITHM = "algorithm";


	/**
	 * Each call creates a new instance, so its cached handler fields start empty. Configuration
	 * errors keep their own code; any other failure, such as a class that cannot be loaded or is
	 * not an LWAbstractSecurity, becomes LAFW_SSU_001.
	 */
	public static LWAbstractSecurity getSecurityAlgorithm(String svcId) throws LWException
	{	
		LWAbstractSecurity algorithm = null;	
		try{
			String className = getAlgorithm(svcId);
			algorithm = (LWAbstractSecurity)Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
		}
		catch(LWConfigurationException e ){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSoapSecurityUtil","getSecurityAlgorithm",e.getCode()),e.getMessage());
			throw new LWException(e.getCode(),e.toString()+":"+e.getMessage(),e);			
		}
		catch(Exception e ){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWSoapSecurityUtil","getSecurityAlgorithm","LAFW_SSU_001",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWSoapSecurityUtil","getSecurityAlgorithm","LAFW_SSU_001",e.getMessage()),e);
		}	
		
		return algorithm;
	}	
	
	public static void encryptRequest(SOAPEnvelope env,String keyName,String svcId) throws LWException, SOAPException
	{
		SOAPBody body = env.getBody();
		encryptAllSOAPElement(body,keyName,svcId);	
	}
	
	/**
	 * Recurses into child elements and treats every other child as text, including whitespace-only
	 * text between elements. Sender and receiver must therefore produce the same text nodes for
	 * decryption to line up with what was encrypted.
	 */
	public static void encryptAllSOAPElement(SOAPElement target,String keyName,String svcId) throws LWException, SOAPException
	{
		Iterator it = target.getChildElements();
		Object element;
		while(it.hasNext()){
			element = it.next();
			if(element instanceof SOAPElement)
			{
				SOAPElement child = (SOAPElement) element;
				encryptAllSOAPElement(child,keyName,svcId);
			}
			else
				encryptSOAPElement(target,element,keyName,svcId);
		}
	}
	
	public static void encryptSOAPElement(SOAPElement parent,Object element,String keyName,String svcId) throws SOAPException, LWException
	{
		// A non-element child that is not a Text fails this cast with ClassCastException.
		Text node = (Text) element;
		String data = node.getValue();
		// The algorithm is loaded and the key file parsed once per text node, so a body with many
		// text nodes repeats this work for each of them.
		LWAbstractSecurity algorithm = getSecurityAlgorithm(svcId);
		String encryptData = algorithm.encrypt(algorithm.getKey(keyName,svcId),data);
		// The text is replaced in place, so its position among mixed content stays.
		node.setValue(encryptData);
	}	
	
	public static void decryptRequest(SOAPEnvelope env,String keyName,String svcId) throws LWException, SOAPException
	{
		SOAPBody body = env.getBody();
		decryptAllSOAPElement(body,keyName,svcId);	
	}
	
	public static void decryptAllSOAPElement(SOAPElement target,String keyName,String svcId) throws LWException, SOAPException
	{
		// Mirrors encryptAllSOAPElement, so every text node, including whitespace between
		// elements, must hold valid ciphertext or the call fails.
		Iterator it = target.getChildElements();
		Object element;
		while(it.hasNext()){
			element = it.next();
			if(element instanceof SOAPElement)
			{
				SOAPElement child = (SOAPElement) element;
				decryptAllSOAPElement(child,keyName,svcId);
			}
			else
				decryptSOAPElement(target,element,keyName,svcId);
		}
	}	
	
	public static void decryptSOAPElement(SOAPElement parent,Object element,String keyName,String svcId) throws SOAPException, LWException
	{
		Text node = (Text) element;
		String data = node.getValue();

		// Must use the same service and key name the sender used for encryption; a mismatch fails
		// inside decrypt.
		LWAbstractSecurity algorithm = getSecurityAlgorithm(svcId);
		String decryptData = algorithm.decrypt(algorithm.getKey(keyName,svcId),data);
		// The text is replaced in place, so its position among mixed content stays.
		node.setValue(decryptData);
	}

	protected static String getAlgorithm(String svcId) throws LWException
	{
		// For a handler named "default" this reads
		// /configuration/lafw/handler/security-handler<default>/algorithm, which must hold a fully
		// qualified class name such as lafx.ws.foundation.security.LWAlgorithmAES for loadClass to
		// find it.
		String algorithm = getHandlerRoot(svcId)+"/"+SECURITY_ALGORITHM;
		return LWConfiguration.getInstance().getString(algorithm,"");
	}
	
	protected static String getHandlerRoot(String svcId) throws LWException
	{	
		String spec = getHandlerSpec(svcId);	
		return HANDLER_PREFIX+"<"+spec+">";
	}

	protected static String getHandlerSpec(String svcId) throws LWException
	{
		// For svcId "orders" the lookup path is
		// /configuration/lafw/services/service<orders>/security-handler.
		String spec = SPEC_PATH+"<"+svcId+">/"+HANDLER_NAME;
		//default로 혹시 모를 경우를 대비함.
		return LWConfiguration.getInstance().getString(spec,"default");
	}
	
}
