/*
 * Implements the cipher contract with AES. generateKey makes a random 128-bit key, the inherited
 * saveKey stores it, and getKey reads it back by name from the service's key file. encrypt and
 * decrypt convert between plain strings and MIME Base64 ciphertext. Every failure is logged and
 * rethrown as an LWException with its own code, and main is a command-line tool that creates and
 * stores a key for one service.
 */
package lafx.ws.foundation.security;

import java.security.Key;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import java.util.Base64;

public class LWAlgorithmAES extends LWAbstractSecurity
{
	public String encrypt(Key key, String s) throws LWException
	{
		String retValue = null;
		
		try{
			// Only the algorithm is named, so mode and padding are the provider's defaults.
			// decrypt uses the same string, so both sides agree when they run on the same
			// provider.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE,key);
			
			// getBytes here and new String in decrypt both use the platform default charset, so
			// text survives the round trip only when both ends share it.
			byte[] ciphertext = cipher.doFinal(s.getBytes());
			Base64.Encoder encoder = Base64.getMimeEncoder();
			retValue = encoder.encodeToString(ciphertext);		
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","encrypt","LAFW_SAA_001",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","encrypt","LAFW_SAA_001",e.getMessage()),e);
		}
		return retValue;
	}
	
	public String decrypt(Key key, String s) throws LWException
	{
		String retValue = null;
		
		try{
			// The MIME decoder skips line separators, so ciphertext longer than 57 bytes, which
			// the encoder wraps at 76 characters, still decodes.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] ciphertext = decoder.decode(s);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] plaintext = cipher.doFinal(ciphertext);
			retValue = new String(plaintext);
		}
		catch(Exception e)
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","encrypt","LAFW_SAA_002",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","encrypt","LAFW_SAA_002",e.getMessage()),e);

		}
		return retValue;
	}
	
	public Key getKey(String fileName, String svcId) throws LWException
	{
		Key retValue = null;
		
		try{
			// The key file is parsed again on every call; nothing is cached between calls.
			String f = getFileName(svcId);
			SAXBuilder builder = new SAXBuilder();
			// no external entities in the key file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    Document doc = builder.build(f);

		    List list = XPath.newInstance("//key").selectNodes(doc);
		    Iterator i = list.iterator();
			
			String key = null;
			
			while(i.hasNext())
			{
				Element node = (Element) i.next();
				// Names must match exactly here, whereas the Triple DES version trims the stored
				// attribute first.
				if(node.getAttributeValue("name").equals(fileName) == true)
				{					
					key = node.getText();
					break;
				}
			}
			// When no <key> matches, key is still null and decode throws, so the call fails with
			// LAFW_SAA_003.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] k = decoder.decode(key);
			
			// The key size follows the stored bytes; 16 decoded bytes give AES-128.
			retValue = new SecretKeySpec(k,"AES");	
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","getKey","LAFW_SAA_003",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","getKey","LAFW_SAA_003",e.getMessage()),e);
		}
		
		return retValue;
	}

	public Key generateKey() throws LWException
	{
		Key retValue = null;
		
		try{
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			// 128 bits gives a 16-byte key, which the key file holds as 24 Base64 characters.
			int nSecurityStrength = 128;
			keyGen.init(nSecurityStrength);
			retValue = keyGen.generateKey();		
			LWLog.info.println("키생성 완료 ");		
		}
		catch(Exception e)
		{
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","generateKey","LAFW_SAA_004",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmAES","generateKey","LAFW_SAA_004",e.getMessage()),e);
		}
		return retValue;
	}	
	
	public static void main(String[] args)  throws LWException
	{
		// Expects exactly two arguments, the key name and the service id; anything else prints
		// usage and exits with status 1.
		if(args.length != 2)
		{
			System.out.println("Usage : java AES keyName, ServiceName");
			LWLog.info.println("Usage : java AES keyName, ServiceName");
			System.exit(1);
		}
		
		String keyName = args[0];
		String svcId	= args[1];
		
		LWAlgorithmAES aes = new LWAlgorithmAES();
		Key key = aes.generateKey();
		
		LWLog.info.println(svcId + "에 대한 키를 생성하였습니다.");
		
		// The key file location comes from this service's handler configuration, so the same svcId
		// must be passed when the key is read later.
		aes.saveKey(keyName,key,svcId);
		
		LWLog.info.println(svcId + "에 대한 키를 저장하였습니다.");
		
	}
}
