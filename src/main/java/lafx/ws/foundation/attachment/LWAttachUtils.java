/*
 * Moves SOAP attachments in and out of a SOAPMessage: the attach methods wrap a file, byte array
 * or URL in an AttachmentPart and add it to the message, saveAttachments writes every part to a
 * directory, and reportAttachments summarizes them as text. Saving picks each target through
 * getCheckSameFile, which uses getConflictSafeFile to avoid overwriting, and checks the target
 * stays inside the destination. After each file is written, addElementText puts its saved name
 * into a matching savedFileName element of the SOAP body, steered by the static counters. The
 * public attach, save and report methods wrap any failure in an LWException with their own
 * LAFW_AFU code.
 */
package lafx.ws.foundation.attachment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.exception.LWException;
import lafx.ws.support.file.LWFileUtil;

/**
 * attCnt and addTextCnt are static, shared by every call and thread; saveAttachments resets them
 * on entry and is synchronized, so one call at a time counts with them.
 */
public class LWAttachUtils {

	//AttachmentPart 단위로 진행하는 것이어야 하지만, 편의상 한 Message 단위로 진행한다.
	  
	private static int attCnt = 0; //첨부파일 수
	private static int addTextCnt = 0;

	/**
	 * A failure on any file stops the loop; parts already added stay in the message and the caller
	 * only sees LAFW_AFU_001. A null array is reported the same way.
	 */
	public static void attachFiles(SOAPMessage message, File[] files) throws LWException {
        
        try{
            for (int i = 0; i < files.length; i++) {
                attachFile(message, files[i]);
            }
        }catch(Exception e){
            throw new LWException("LAFW_AFU_001", "Can't attach files.");            
        }
	}

	public static void attachFile(SOAPMessage message, File file)
		throws LWException {
		// Uses the file name as the Content-ID and sets no explicit content type.
		attachFile(message, file, null, file.getName());
	}

	public static void attachFile(
		SOAPMessage message,
		File file,
		String contentType,
		String contentID) 
        throws LWException {
            
		try {
            
			//파일의 내용을 읽어오기 위한 핸들러
			//여기서는 FileDataSource를 사용했다.
			DataSource ds = new FileDataSource(file);
			DataHandler dh = new DataHandler(ds);
        
			//SOAPMsg AttachmentPart
			AttachmentPart ap = message.createAttachmentPart(dh);
        
			//Content/Type (aplication/pdf, image/jpeg)
			if (contentType != null) {
				ap.setContentType(contentType);
			}

			//Content ID
			if (contentID != null) {
				ap.setContentId(contentID);
			}

			message.addAttachmentPart(ap);
            
		} catch (Exception e) {
			throw new LWException("LAFW_AFU_002", "Can't attach file.");
		}
	}

	public static void attachBytes(
		SOAPMessage message,
		byte[] bytes,
		String contentType,
		String contentID) 
        throws LWException {
            
		try {
        
			//SOAPMsg AttachmentPart
			AttachmentPart ap = message.createAttachmentPart();

			//bytes의 내용을 읽어오기 위한 InputStream
			InputStream is = new ByteArrayInputStream(bytes);       
			//Content/Type (aplication/pdf, image/jpeg)
			ap.setContent(is, contentType);
            
			//Content ID
			if( contentID != null )
				ap.setContentId(contentID);
            
			message.addAttachmentPart(ap);

		} catch (Exception e) {
			throw new LWException("LAFW_AFU_003", "Can't attach bytes.");
		}
       
	}

	public static void attachUrlContents(
		SOAPMessage message,
		String urlString,
		String contentType
	)throws MalformedURLException, LWException {
		try {
            
			// The URL is built inside the try, so a malformed URL also ends as LAFW_AFU_004 rather
			// than the declared MalformedURLException.
			AttachmentPart ap = message.createAttachmentPart(new DataHandler(new URL (urlString)));
			ap.setContentType(contentType);
            
			message.addAttachmentPart(ap);
            
		} catch (Exception e) {
			throw new LWException("LAFW_AFU_004", "Can't attach url contents.");
		}
	}
    
	public static synchronized String saveAttachments(SOAPMessage message, String destPath)
		throws SOAPException, IOException, LWException {
		try {
            
            // Counters restart for each message so that addElementText fills savedFileName
            // elements from the first one.
            attCnt = 0;
            addTextCnt = 0;

			String savedFileName = null;
            
			//저장경로 로직...
			if (!destPath.endsWith(File.separator)) {
				// For example /tmp/out becomes /tmp/out/ before names are joined to it.
				destPath = destPath + File.separator;
			}
            
			//Iterator를 사용하여 Attachment 첨부파일을 따로 저장한다.
			Iterator iter = message.getAttachments();
			AttachmentPart ap = null;
			DataHandler dh = null;
			String fileName = null;
            
			File file;
            
			while (iter.hasNext()) {
				//하나의 AttachmentPart는 하나의 파일이다.
				ap = (AttachmentPart) iter.next();
				//파일의 내용을 읽어오기 위한 DataHandler
				dh = ap.getDataHandler();
				//파일이름
				fileName = ap.getContentId();
				// A part without a Content-ID is saved as "attachment", renamed on a clash.
				if (fileName == null) {
					fileName = "attachment";
				}
				//fileName에 <> 특수문자가 있는 경우 처리하는 로직...
				if (fileName.startsWith("<") && fileName.endsWith(">")) {
					// A Content-ID such as <a.pdf> is saved as a.pdf.
					fileName = fileName.substring(1, fileName.length() - 1);
				}
				//저장될 경로를 적용하여 파일객체를 만듬.
				file = getCheckSameFile(destPath, fileName);
				// Compares canonical paths, so a Content-ID whose .. segments resolve outside
				// destPath aborts the save; files written for earlier parts stay on disk.
				if (!isWithinDirectory(new File(destPath), file)) {
					throw new IOException("Attachment path is outside of destination: " + fileName);
				}

				// Only the name is kept, including any [n] suffix added by getConflictSafeFile.
				savedFileName = file.getName();
				//저장될 파일 스트림
				FileOutputStream out = new FileOutputStream(file);
				try {
					//destPath에 따라 적용된 파일로 저장된다.
					dh.writeTo(out);
				} finally {
					//스트림 닫음
					out.close();
				}
                
                // attCnt now counts this file and addTextCnt restarts, so addElementText, counting
                // savedFileName elements from the start of the body, writes into the attCnt-th
                // one: the first file's name goes into the first element, the second's into the
                // second.
                attCnt = attCnt + 1;
                addTextCnt = 0;
                
				//Attatchments 저장 파일명 수집.
				//addElementText(SOAPBodyElement , "엘리멘트이름",  "저장할 문자열").
				//<savedFileName>file.ext</savedFileName>
				addElementText(
					message.getSOAPPart().getEnvelope().getBody(),
					"savedFileName",
					savedFileName);
			}
			// Returns only the last saved name, or null when the message has no attachments.
			return savedFileName;
		} catch (Exception e) {
			// The path-check IOException, a null destPath and every other failure end as
			// LAFW_AFU_005.
			throw new LWException("LAFW_AFU_005", "Can't save attachments.");
		}
	}

	/**
	 * Walks the child elements depth-first in document order, counting each element named
	 * elementName in addTextCnt and adding text only to the one whose count equals attCnt - 1;
	 * matching elements are not searched inside. After the add, addTextCnt exceeds attCnt - 1, so
	 * outer recursion levels that keep iterating add nothing more, and with fewer matching
	 * elements than attCnt nothing is added. It relies on saveAttachments having set both
	 * counters.
	 */
	public static void addElementText(SOAPElement soapElement, String elementName, String text)
			throws SOAPException {
            
		Iterator iter = soapElement.getChildElements();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof SOAPElement) {
				//엘리멘트 이름을 검사함.
				if (((SOAPElement) obj).getElementName().getLocalName().equals(elementName))
				{
                    //마지막 노드(파일)일때만 텍스트 추가
                    if (addTextCnt == attCnt - 1) {
                        ((SOAPElement) obj).addTextNode(text);
                        addTextCnt = addTextCnt + 1;
                        //재귀호출을 break하고 리턴한다.
                        return;
                    }else{
                        addTextCnt = addTextCnt + 1;
                    }
				} else {
					//재귀호출을 계속한다.
					addElementText((SOAPElement) obj, elementName, text);
				}
			}
		} //while
	}

	/**
	 * Appending the separator keeps a sibling such as /data/out2 from passing as inside /data/out;
	 * canonical paths resolve .. and symbolic links before the prefix test.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	public static File getCheckSameFile(String locator, String dest) throws LWException {
		// Joins locator and dest as parent and child paths, then steps around an existing file.
		File file = new File(locator, dest);
        
		return getConflictSafeFile(file);
	}

	public static File getConflictSafeFile(File file) throws LWException {
        try{
            // A free name is used unchanged.
            if (!file.exists()) {
                return file;
            }

            String fname = file.getName();
            int lastPeriod = fname.lastIndexOf('.');
            // Splits at the last period: report.pdf gives report and .pdf, archive.tar.gz gives
            // archive.tar and .gz, and a name with no period keeps the whole name as prefix and an
            // empty postfix.
            String postfix = (lastPeriod == -1) ? "" : fname.substring(lastPeriod);
            String prefix = (lastPeriod == -1) ? fname : fname.substring(0, lastPeriod);
            
            int count = 0;
            // Tries report[0].pdf, report[1].pdf and so on in the same directory, returning the
            // first name that does not exist.
            do {
                file = new File(LWFileUtil.getCompleteLeadingSeperator(file.getParent()) 
                    + prefix
                    + "[" + (count++) + "]"
                    + postfix);
            } while (file.exists());

            return file;
        }catch(Exception e){
            throw new LWException("LAFW_AFU_006", "Can't get conflict safe file.");
        }
	}

	public static String reportAttachments(SOAPMessage message)
        throws SOAPException, LWException{
            
        try{
		    String result = null;
		    // The count is taken once; the loop below appends one block per part.
		    int numOfAttach = message.countAttachments();
		    Iterator iter = message.getAttachments();

		    StringBuffer contents = new StringBuffer("Number of attachments: ");
		    contents.append(numOfAttach);

		    while (iter.hasNext()) {
			    AttachmentPart ap = (AttachmentPart) iter.next();
			    String attachName = ap.getContentId();

			    // Fields a part lacks, such as Content-Location, print as null.
			    int attachSize = ap.getSize();
			    String contentType = ap.getContentType();
			    String location = ap.getContentLocation();

			    contents.append("\n--------------------------------------------\n");
			    contents.append("\nContent Location: " + location);
			    contents.append("\nContent Id: " + attachName);
			    contents.append("\nContent Size: " + attachSize);
			    contents.append("\nContent Type: " + contentType);
		    }

		    result = contents.toString();
            return result;
        }catch(Exception e){
            throw new LWException("LAFW_AFU_007", "Can't report attachments.");
        }
	}
}
