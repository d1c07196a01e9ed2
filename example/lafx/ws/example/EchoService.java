package lafx.ws.example;

import lafx.ws.core.exception.LWSvcException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The example's message service: gives back the body it gets. A "fail" element makes it throw
 * LWSvcException with the element's text, an "error" element any other exception.
 */
public class EchoService {

	public Element[] echo(Element[] in) throws LWSvcException {
		for (int i = 0; i < in.length; i++) {
			NodeList fail = in[i].getElementsByTagName("fail");
			if (fail.getLength() > 0) {
				throw new LWSvcException(fail.item(0).getTextContent());
			}
			if (in[i].getElementsByTagName("error").getLength() > 0) {
				throw new IllegalStateException("error asked for");
			}
		}
		return in;
	}
}
