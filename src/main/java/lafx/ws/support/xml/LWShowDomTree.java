/*
 * Turns a DOM document into indented XML text, either into a string or into a file at the given
 * path, through one identity Transformer set up in write. A failure is printed to standard error
 * with code LAFW_XML_001 instead of being thrown, so returnDocAsString then returns whatever was
 * written, possibly nothing.
 */
package lafx.ws.support.xml;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lafx.ws.core.log.LWLogUtils;

import org.w3c.dom.Document;

/**
 * Writes a DOM as XML text, to a string or to a file.
 */
public class LWShowDomTree {

	public static String returnDocAsString(Document doc) {
		StringWriter writer = new StringWriter();
		write(doc, new StreamResult(writer));
		return writer.toString();
	}

	public static void saveDocAsFile(Document doc, String path) {
		write(doc, new StreamResult(new File(path)));
	}

	private static void write(Document doc, Result result) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), result);
		} catch (Exception e) {
			System.err.println(LWLogUtils.toDefaultLogForm("LWShowDomTree", "write", "LAFW_XML_001", e.getMessage()));
		}
	}
}
