/*
 * Finds SOAP elements by local name, compared without case or namespace prefix, walking children
 * depth-first and skipping non-element nodes such as text.
 */
package lafx.ws.support.xml;

import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;

public class LWSoap {

	public static boolean isElementByName(SOAPElement element, String name) {
		if (element.getElementName().getLocalName().equalsIgnoreCase(name)) {
			return true;
		} else {
			return false;
		}
	}

	public static void findAllElementsByName(SOAPElement element, String name,
			List elementNames) {
		// A matching element is added without searching its children, so matches nested inside a
		// match are not collected.
		if (isElementByName(element, name)) {
			elementNames.add(element);
		} else {
			Object obj = null;
			for (Iterator eName = element.getChildElements(); eName.hasNext();) {
				obj = eName.next();
				if (obj instanceof SOAPElement) {
					findAllElementsByName((SOAPElement) obj, name, elementNames);
				}
			}
		}
	}

	public static SOAPElement findFirstElementsByName(SOAPElement element,
			String name) {
		SOAPElement elementFound = null;
		if (isElementByName(element, name)) {
			elementFound = element;
		} else {
			Object obj = null;
			for (Iterator eName = element.getChildElements(); eName.hasNext();) {
				obj = eName.next();
				if(!(obj instanceof SOAPElement))
					continue;
				// The first child subtree that yields a match ends the loop; null means no match
				// anywhere below.
				elementFound = findFirstElementsByName((SOAPElement) obj, name);
				if(elementFound != null)
					break;
			}
		}
		return elementFound;
	}

}
