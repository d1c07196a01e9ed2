/*
 * Calls the example services the way a client of the framework would. call opens an Axis Call to
 * the port named after the Service, turns the given XML text into one SOAP body element and
 * returns what Axis answers. Before calling, main builds a handler chain on each Service with
 * LWHandlerRegistry: it adds the handlers and then calls setHandlerChain, so calls made through
 * that Service go through those handlers. The Echo part also lists the consumer's receive folder
 * to show which attachments came back.
 */
package lafx.ws.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import javax.xml.namespace.QName;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.foundation.attachment.LWFileInfo;
import lafx.ws.foundation.handler.LWHandlerRegistry;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.utils.XMLUtils;

/**
 * The example's client: calls Echo through the log, consumer-attachment and encryption handlers,
 * then Upload through the compression handler, and prints what came back. Run from the project
 * folder with -Dlaf.home=. and the server's port in -Dexample.port (8080 when unset).
 */
public class EchoClient {

	public static Vector call(Service service, String url, String body) throws Exception {
		QName name = service.getServiceName();
		// The port shares the service's namespace with "Port" appended, so service EchoClient
		// gives port EchoClientPort.
		Call call = (Call) service.createCall(new QName(name.getNamespaceURI(), name.getLocalPart() + "Port"));
		call.setTargetEndpointAddress(url);
		// The text is parsed as UTF-8 and its root element becomes the body, so it must be
		// well-formed XML with a single root.
		SOAPBodyElement element = new SOAPBodyElement(
				XMLUtils.newDocument(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement());
		return (Vector) call.invoke(new Object[] {element});
	}

	public static void main(String[] args) throws Exception {
		String base = "http://127.0.0.1:" + System.getProperty("example.port", "8080") + "/axis/services/";
		File received = new File(LWConfiguration.getInstance().get(
				"/configuration/lafw/handler/attachment-handler<consumer>/receive-directory"));
		// Creating the folder first lets received.list() return an array, empty when nothing
		// arrived, rather than null.
		received.mkdirs();

		Service echo = new Service(new QName("EchoClient"));
		LWHandlerRegistry registry = new LWHandlerRegistry(echo);
		registry.addLogHandler();
		registry.addConsumerAttachmentHandler(new LWFileInfo[] {new LWFileInfo("client.txt")});
		registry.addSecurityEncryptionHandler();
		registry.setHandlerChain();
		Vector result = call(echo, base + "Echo", "<echo><text>hello</text><savedFileName/>"
				+ "<attachFile><fileName>server.txt</fileName></attachFile></echo>");
		System.out.println("Echo answered: " + result.get(0));
		System.out.println("Files received: " + java.util.Arrays.asList(received.list()));
		try {
			call(echo, base + "Echo", "<echo><fail>text</fail></echo>");
		} catch (AxisFault fault) {
			System.out.println("Failing call's fault string: " + fault.getFaultString());
		}

		Service upload = new Service(new QName("UploadClient"));
		registry = new LWHandlerRegistry(upload);
		registry.addCompressionHandler();
		registry.setHandlerChain();
		result = call(upload, base + "Upload", "<echo><domain>A</domain><savedFileName/></echo>");
		System.out.println("Upload answered: " + result.get(0));
	}
}
