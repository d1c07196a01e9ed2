/*
 * Parses XML into DOM documents and runs XPath queries on DOM nodes for the configuration code.
 * The three query methods differ only in the XPath result type they pass to evaluate and the cast
 * they put on its result. A parser failure comes out as LWConfigurationException LAFW_CNF_012, and
 * an XPath failure as LAFW_CNF_013 with the failing path.
 */
package lafx.ws.core.config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM parsing and XPath queries for LWConfiguration.
 */
public class LWXmlUtils {

	private static LWXmlUtils instance = new LWXmlUtils();

	private LWXmlUtils() {
	}

	public static LWXmlUtils getImpl() {
		return instance;
	}

	public static Document parse(InputStream in, boolean validating) throws LWConfigurationException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new LWConfigurationException("LAFW_CNF_012", "Error on parsing XML : " + e.getMessage(), e);
		}
	}

	public NodeList evalToNodeList(Node node, String path) throws LWConfigurationException {
		return (NodeList) evaluate(node, path, XPathConstants.NODESET);
	}

	public Node selectSingleNode(Node node, String path) throws LWConfigurationException {
		return (Node) evaluate(node, path, XPathConstants.NODE);
	}

	public String evalToString(Node node, String path) throws LWConfigurationException {
		// A path that matches nothing gives the empty string, by XPath's string conversion of an
		// empty node set.
		return (String) evaluate(node, path, XPathConstants.STRING);
	}

	private Object evaluate(Node node, String path, javax.xml.namespace.QName type)
			throws LWConfigurationException {
		try {
			// A new XPath object per call means none is shared between threads.
			XPath xpath = XPathFactory.newInstance().newXPath();
			return xpath.evaluate(path, node, type);
		} catch (Exception e) {
			throw new LWConfigurationException("LAFW_CNF_013", "Error on XPath " + path + " : " + e.getMessage(), e);
		}
	}
}
