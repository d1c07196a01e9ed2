/*
 * Implements the cipher contract with Triple DES in ECB mode with PKCS5 padding, following the
 * same flow as the AES class. It generates a 168-bit key, stores it through the inherited saveKey,
 * reads it back by name with getKey, and converts strings to and from MIME Base64 ciphertext.
 * Failures are logged and rethrown as LWException codes LAFW_SAD_001 to LAFW_SAD_004, and main
 * creates and stores a key for a given service.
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

public class LWAlgorithmTripleDES extends LWAbstractSecurity
{

	public String encrypt(Key key, String s) throws LWException
	{

		String retValue = null;
		
		try{
			// PKCS5 padding rounds up to the next 8-byte block and always adds at least one byte.
			// "abc" (3 bytes) becomes 8 bytes of ciphertext and 12 Base64 characters, while an
			// 8-byte string becomes 16 bytes and 24 characters. In ECB mode, equal plaintext
			// blocks under one key give equal ciphertext blocks.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,key);
			
			// Uses the platform default charset, as does the String built in decrypt, so both ends
			// must share it.
			byte[] ciphertext = cipher.doFinal(s.getBytes());
			Base64.Encoder encoder = Base64.getMimeEncoder();
			retValue = encoder.encodeToString(ciphertext);		
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","encrypt","LAFW_SAD_001",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","encrypt","LAFW_SAD_001",e.getMessage()),e);
		}
		return retValue;
	}
	
	public String decrypt(Key key, String s) throws LWException
	{
		String retValue = null;
		
		try{
			Base64.Decoder decoder = Base64.getMimeDecoder();
			// The MIME decoder ignores line breaks, so ciphertext wrapped by encrypt decodes
			// unchanged.
			byte[] ciphertext = decoder.decode(s);			
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);

			// A wrong key or altered text typically fails the padding check here and surfaces as
			// LAFW_SAD_002.
			byte[] plaintext = cipher.doFinal(ciphertext);
			retValue = new String(plaintext);
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","decrypt","LAFW_SAD_002",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","decrypt","LAFW_SAD_002",e.getMessage()),e);		
		}
		return retValue;
	}

	public Key generateKey() throws LWException
	{
		Key retValue = null;
		
		try{
			KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
			// 168 is the strength of three-key Triple DES; the encoded key is 24 bytes, which is
			// stored as 32 Base64 characters.
			int nSecurityStrength = 168;
			keyGen.init(nSecurityStrength);
			retValue = keyGen.generateKey();			
			LWLog.debug.println("키생성 완료");
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","generateKey","LAFW_SAD_003",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","generateKey","LAFW_SAD_003",e.getMessage()),e);		
		}
		return retValue;
	}	
	
	public Key getKey(String fileName, String svcId) throws LWException
	{
		Key retValue = null;
		
		try{
			// The key file is reparsed on every call.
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
				// Only the stored attribute is trimmed, so a stored name " k1 " matches "k1", but
				// a fileName argument with surrounding spaces never matches.
				if(node.getAttributeValue("name").trim().equals(fileName) == true)
				{					
					key = node.getText();
					break;
				}
			}
			Base64.Decoder decoder = Base64.getMimeDecoder();
			// If no name matched, key is still null, decode throws, and the call fails with
			// LAFW_SAD_004.
			byte[] k = decoder.decode(key);
			
			// SecretKeySpec keeps whatever bytes were stored, so a key of the wrong length is only
			// rejected when a cipher is initialised with it.
			retValue = new SecretKeySpec(k,"DESede");
		}
		catch(Exception e){
			LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","getKey","LAFW_SAD_004",e.getMessage()));
			throw new LWException(LWLogUtils.toDefaultLogForm("LWAlgorithmTripleDES","getKey","LAFW_SAD_004",e.getMessage()),e);		
		}
		
		return retValue;
	}
	
	
	public static void main(String[] args)  throws LWException
	{

		// Needs exactly the key name and the service id; otherwise prints usage and exits with
		// status 1.
		if(args.length != 2)
		{
			System.out.println("Usage : java TripleDES keyName, ServiceName");
			LWLog.info.println("Usage : java TripleDES keyName, ServiceName");
			System.exit(1);
		}
		
		String keyName = args[0];
		String svcId	= args[1];
		
		LWAlgorithmTripleDES des = new LWAlgorithmTripleDES();
		Key key = des.generateKey();

		LWLog.info.println(svcId + "에 대한 키를 생성하였습니다.");
		
		des.saveKey(keyName,key,svcId);

		LWLog.info.println(svcId + "에 대한 키를 저장하였습니다.");		
		
	}
	
}
