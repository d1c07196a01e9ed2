/*
 * Tests the framework's handlers inside real Axis calls. start loads the default settings, stores
 * an AES key named ECHOKEY for Echo, starts EchoServer on a free port and writes one file into
 * each send folder under work. restore puts the defaults back after each test, since several tests
 * change them through LafHome.configure. Most tests build a client Service through client, which
 * maps short names to LWHandlerRegistry calls in the order given. They send bodies through
 * EchoClient.call and check the answer, the folders under work and the day's info and lafj log
 * files.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;

import lafx.ws.core.exception.LWException;
import lafx.ws.example.EchoClient;
import lafx.ws.example.EchoServer;
import lafx.ws.foundation.attachment.LWFileInfo;
import lafx.ws.foundation.handler.LWAttachmentConsumerHandler;
import lafx.ws.foundation.handler.LWAttachmentProviderHandler;
import lafx.ws.foundation.handler.LWCompressionHandler;
import lafx.ws.foundation.handler.LWDeCompressionHandler;
import lafx.ws.foundation.handler.LWFaultHandler;
import lafx.ws.foundation.handler.LWHandler;
import lafx.ws.foundation.handler.LWHandlerRegistry;
import lafx.ws.foundation.handler.LWLogHandler;
import lafx.ws.foundation.handler.LWSecurityDecryptionHandler;
import lafx.ws.foundation.handler.LWSecurityEncryptionHandler;
import lafx.ws.foundation.security.LWAlgorithmAES;
import lafx.ws.support.time.LWDate;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The handlers inside Axis: the example server on a free loopback port, clients through LWHandlerRegistry. */
public class HandlersTest {

	private static Server server;
	private static String base;
	private static File work;

	@BeforeClass
	public static void start() throws Exception {
		work = new File(LafHome.get(), "work");
		LafHome.configure();
		LWAlgorithmAES aes = new LWAlgorithmAES();
		// The key is stored before the server starts. Client encryption and server decryption both
		// use it, and bodyTravelsEncryptedAndReachesTheServicePlain reads it back.
		aes.saveKey("ECHOKEY", aes.generateKey(), "Echo");
		server = EchoServer.start(0);
		// base uses the port actually bound, since start asked for port 0.
		base = "http://127.0.0.1:" + EchoServer.getPort(server) + "/axis/services/";
		write("client/send/client.txt", "from the client");
		write("server/send/server.txt", "from the server");
		new File(work, "client/receive").mkdirs();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@After
	public void restore() throws Exception {
		LafHome.configure();
	}

	private static void write(String path, String text) throws Exception {
		LafHome.write(new File(work, path), text);
	}

	private static String[] list(String path) {
		String[] names = new File(work, path).list();
		// File.list has no set order, so the names are sorted before assertArrayEquals compares
		// them.
		Arrays.sort(names);
		return names;
	}

	private static void clear(String path) {
		// Deletes only the files directly inside, and the folder must exist, since listFiles gives
		// null otherwise.
		File[] files = new File(work, path).listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/** A client of the given lafw.xml service with the named handlers, in order. */
	private static Service client(String name, String handlers, LWFileInfo[] files) throws Exception {
		Service service = new Service(new QName(name));
		LWHandlerRegistry registry = new LWHandlerRegistry(service);
		// Names not matched below are skipped, and files is used only for attach.
		String[] names = handlers.split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("log")) registry.addLogHandler();
			if (names[i].equals("fault")) registry.addFaultHandler();
			if (names[i].equals("attach")) registry.addConsumerAttachmentHandler(files);
			if (names[i].equals("compress")) registry.addCompressionHandler();
			if (names[i].equals("encrypt")) registry.addSecurityEncryptionHandler();
		}
		registry.setHandlerChain();
		return service;
	}

	private static String echo(Service service, String body) throws Exception {
		Vector result = EchoClient.call(service, base + "Echo", body);
		return result.get(0).toString();
	}

	private static Throwable failure(Service service, String name, String body) throws Exception {
		try {
			EchoClient.call(service, base + name, body);
		} catch (Exception e) {
			return e;
		}
		// fail throws, so null is never returned.
		fail("no failure for " + body);
		return null;
	}

	/** The messages and LWException codes along the cause chain. */
	private static String chain(Throwable t) {
		StringBuffer text = new StringBuffer();
		// A JAXRPCException keeps its cause as the linked cause, so the walk follows
		// getLinkedCause for it and getCause otherwise. Each line holds the LWException code, if
		// any, and the message.
		for (; t != null; t = t instanceof JAXRPCException ? ((JAXRPCException) t).getLinkedCause() : t.getCause()) {
			text.append(t instanceof LWException ? ((LWException) t).getCode() : "").append(' ').append(t.getMessage()).append('\n');
		}
		return text.toString();
	}

	private static String infoLog() throws Exception {
		// The info file of today's date, named as LWLogWriter names it.
		return LafHome.read(new File(LafHome.get(), "log/info_" + LWDate.getDate() + ".log"));
	}

	private static String lafjLog() throws Exception {
		return LafHome.read(new File(LafHome.get(), "log/lafj_" + LWDate.getDate() + ".log"));
	}

	@Test
	public void chainRunsEveryHandlerOfTheRegistry() throws Exception {
		clear("server/receive");
		write("client/compress/c.txt", "C");
		// All five short names, so the chain holds log, fault, consumer attachment, compression
		// and encryption handlers in that order.
		Service service = client("EchoClient", "log,fault,attach,compress,encrypt", new LWFileInfo[] {new LWFileInfo("client.txt")});
		String answer = echo(service, "<echo><text>chained</text><savedFileName/><savedFileName/></echo>");
		assertTrue(answer.contains(">chained</text>"));
		// The server keeps the attached client.txt and the zip the compression handler sent, while
		// the client's zip is gone after the call.
		assertArrayEquals(new String[] {"client.txt", "laf_compression.zip"}, list("server/receive"));
		assertFalse(new File(work, "client/compress/laf_compression.zip").exists());
		assertTrue(infoLog().contains("chained"));
	}

	@Test
	public void logHandlerWritesEachMessageInItsMode() throws Exception {
		Service service = client("EchoClient", "log,encrypt", null);
		// The log file grows all day, so only text after this offset belongs to the next call.
		int start = infoLog().length();
		echo(service, "<echo><text>logged</text></echo>");
		String log = infoLog().substring(start);
		assertTrue(log.contains("[Message Type : REQUEST_SOAP_MESSAGE]\n\n<?xml"));
		assertTrue(log.contains("[Message Type : RESPONSE_SOAP_MESSAGE]\n\n<?xml"));
		assertTrue(log.contains("logged"));
		failure(service, "Echo", "<echo><fail>text</fail></echo>");
		assertTrue(infoLog().contains("FAULT_SOAP_MESSAGE"));

		// The <spec> after the mode aims the swap at the log handler's mode and not at the fault
		// handler's mode, which is followed by <default-message>.
		LafHome.configure("<mode>ALL</mode>\n        <spec>", "<mode>BODY</mode>\n        <spec>");
		start = infoLog().length();
		echo(service, "<echo><text>body only</text></echo>");
		log = infoLog().substring(start);
		assertTrue(log.contains("body only"));
		assertFalse(log.contains("<?xml"));

		LafHome.configure("<mode>ALL</mode>\n        <spec>", "<mode>NONE</mode>\n        <spec>");
		// In mode NONE the call fails, and LAFW_LHD_006 appears along the cause chain.
		assertTrue(chain(failure(service, "Echo", "<echo/>")).contains("LAFW_LHD_006"));
	}

	@Test
	public void faultHandlerGivesTheServiceMessage() throws Exception {
		Service service = client("EchoClient", "encrypt", null);
		// A fail element gives the service's own message as fault string, and any other service
		// exception gives the text The service failed.; MSG_ONLY leaves the first case unchanged.
		assertEquals("text", ((AxisFault) failure(service, "Echo", "<echo><fail>text</fail></echo>")).getFaultString());
		assertEquals("The service failed.", ((AxisFault) failure(service, "Echo", "<echo><error/></echo>")).getFaultString());
		LafHome.configure("<mode>ALL</mode>\n        <default-message>", "<mode>MSG_ONLY</mode>\n        <default-message>");
		assertEquals("text", ((AxisFault) failure(service, "Echo", "<echo><fail>text</fail></echo>")).getFaultString());
	}

	@Test
	public void consumerSendsAndReceivesByMode() throws Exception {
		clear("server/receive");
		clear("client/receive");
		LWFileInfo[] files = {new LWFileInfo("client.txt")};
		String body = "<echo><attachFile><fileName>server.txt</fileName></attachFile></echo>";
		echo(client("EchoClient", "attach,encrypt", files), body);
		assertArrayEquals(new String[] {"client.txt"}, list("server/receive"));
		assertArrayEquals(new String[] {"server.txt"}, list("client/receive"));
		// RECEIVE_ONLY sends nothing, so the server folder stays as it was, while the client gets
		// a second server.txt saved as server[0].txt. SEND_ONLY below does the reverse with
		// client[0].txt.
		LafHome.configure("<consumer-mode>BOTH", "<consumer-mode>RECEIVE_ONLY");
		echo(client("EchoClient", "attach,encrypt", files), body);
		assertArrayEquals(new String[] {"client.txt"}, list("server/receive"));
		assertArrayEquals(new String[] {"server.txt", "server[0].txt"}, list("client/receive"));
		LafHome.configure("<consumer-mode>BOTH", "<consumer-mode>SEND_ONLY");
		echo(client("EchoClient", "attach,encrypt", files), body);
		assertArrayEquals(new String[] {"client.txt", "client[0].txt"}, list("server/receive"));
		assertArrayEquals(new String[] {"server.txt", "server[0].txt"}, list("client/receive"));
	}

	@Test
	public void consumerStopsOnAMissingFileOrAWrongMode() throws Exception {
		Service service = client("EchoClient", "attach,encrypt", new LWFileInfo[] {new LWFileInfo("missing.txt")});
		String text = chain(failure(service, "Echo", "<echo/>"));
		// A missing send file stops the call with LAFW_ACH_005 and LAFW_ACH_004 both in the chain;
		// an unknown mode name gives LAFW_ACH_012.
		assertTrue(text.contains("LAFW_ACH_005") && text.contains("LAFW_ACH_004"));
		LafHome.configure("<consumer-mode>BOTH", "<consumer-mode>WRONG");
		service = client("EchoClient", "attach,encrypt", new LWFileInfo[] {new LWFileInfo("client.txt")});
		assertTrue(chain(failure(service, "Echo", "<echo/>")).contains("LAFW_ACH_012"));
	}

	@Test
	public void providerSavesRequestFilesAndAttachesNamedOnes() throws Exception {
		clear("server/receive");
		clear("client/receive");
		Service service = client("EchoClient", "attach,encrypt", new LWFileInfo[] {new LWFileInfo("client.txt")});
		echo(service, "<echo><savedFileName/></echo>");
		// The first call saved client.txt, so this call's copy is client[0].txt, and that name
		// comes back in the answer's savedFileName.
		String answer = echo(service, "<echo><savedFileName/><attachFile><fileName>server.txt</fileName></attachFile></echo>");
		assertArrayEquals(new String[] {"client.txt", "client[0].txt"}, list("server/receive"));
		assertTrue(answer.contains(">client[0].txt"));
		assertArrayEquals(new String[] {"server.txt"}, list("client/receive"));
		// A name climbing out of the send folder is refused on the server, and the client's
		// receive folder gets nothing new.
		Throwable t = failure(service, "Echo", "<echo><attachFile><fileName>../receive/client.txt</fileName></attachFile></echo>");
		// Axis answers a handler's exception with "Server Error"; the handler logs the cause.
		assertEquals("Server Error", ((AxisFault) t).getFaultString());
		assertTrue(lafjLog().contains("[LAFW_ASH_006]\u3000LWAttachmentProviderHandler-handleResponse \u25B6 The file is not in the send directory"));
		assertArrayEquals(new String[] {"server.txt"}, list("client/receive"));
	}

	@Test
	public void compressedFolderIsExtractedUnderDomainAndDate() throws Exception {
		write("client/compress/a.txt", "A");
		write("client/compress/sub/b.txt", "B");
		Service upload = client("UploadClient", "compress", null);
		EchoClient.call(upload, base + "Upload", "<echo><domain>A</domain></echo>");
		// Domain A is extracted under SALES and, below, B under STOCK, as the configured domain
		// values map them. With date categories on, a folder of today's date sits between the
		// domain folder and the files.
		File out = new File(work, "server/decompress/SALES/" + LWDate.getDate());
		assertEquals("B", LafHome.read(new File(out, "sub/b.txt")));
		assertFalse(new File(out, "laf_compression.zip").exists());
		assertFalse(new File(work, "client/compress/laf_compression.zip").exists());
		LafHome.configure("<date-category-enabled>true", "<date-category-enabled>false");
		EchoClient.call(upload, base + "Upload", "<echo><domain>B</domain></echo>");
		assertEquals("A", LafHome.read(new File(work, "server/decompress/STOCK/a.txt")));
	}

	@Test
	public void overlappingCompressedRequestsKeepTheirOwnZip() throws Exception {
		write("client/compress/a.txt", "A");
		LWCompressionHandler handler = new LWCompressionHandler();
		// The handler is driven directly with two contexts, the first answered before the second,
		// to show that each request keeps its own zip in its context.
		handler.init(new HandlerInfo(LWCompressionHandler.class, Collections.singletonMap("service", "UploadClient"), null));
		SOAPMessageContext first = context(), second = context();
		handler.handleRequest(first);
		handler.handleRequest(second);
		handler.handleResponse(first);
		AttachmentPart part = (AttachmentPart) second.getMessage().getAttachments().next();
		assertEquals("laf_compression.zip", part.getContentId());
		ZipInputStream zip = new ZipInputStream(part.getDataHandler().getInputStream());
		assertNotNull(zip.getNextEntry());
		zip.close();
		handler.handleResponse(second);
		// The context property laf_compression.zip holds the zip File, which the response step
		// deletes.
		assertFalse(((File) second.getProperty("laf_compression.zip")).exists());
	}

	private static SOAPMessageContext context() throws Exception {
		// A bare client MessageContext holding an envelope with an empty echo body.
		MessageContext context = new MessageContext(new AxisClient());
		context.setMessage(new Message("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><echo/></soapenv:Body></soapenv:Envelope>"));
		return context;
	}

	@Test
	public void handlersKeepTheirHandlerInfo() throws Exception {
		QName[] headers = {new QName("urn:lafx", "header")};
		Class[] classes = {LWLogHandler.class, LWFaultHandler.class, LWAttachmentConsumerHandler.class, LWAttachmentProviderHandler.class,
				LWCompressionHandler.class, LWDeCompressionHandler.class, LWSecurityEncryptionHandler.class, LWSecurityDecryptionHandler.class};
		for (int i = 0; i < classes.length; i++) {
			LWHandler handler = (LWHandler) classes[i].newInstance();
			// Each of the eight handler classes must return the header QNames given in its
			// HandlerInfo.
			handler.init(new HandlerInfo(classes[i], Collections.singletonMap("service", "Echo"), headers));
			assertArrayEquals(headers, handler.getHeaders());
		}
	}

	@Test
	public void keyIsFoundAfterAnotherHeaderElement() throws Exception {
		Call call = (Call) client("EchoClient", "encrypt", null).createCall(new QName("EchoClientPort"));
		call.setTargetEndpointAddress(base + "Echo");
		// An unrelated header element also goes into the message; the call still succeeding shows
		// the server finds the key among other headers.
		call.addHeader(new SOAPHeaderElement("urn:lafx", "other", "first"));
		Vector result = (Vector) call.invoke(new Object[] {new SOAPBodyElement(
				XMLUtils.newDocument(new ByteArrayInputStream("<echo><text>after</text></echo>".getBytes("UTF-8"))).getDocumentElement())});
		assertTrue(result.get(0).toString().contains(">after</text>"));
	}

	@Test
	public void bodyTravelsEncryptedAndReachesTheServicePlain() throws Exception {
		LWAlgorithmAES aes = new LWAlgorithmAES();
		// With the same key, the marker's ciphertext is expected in the info log, which holds only
		// when this encryption gives the same text each time. The log handler comes after
		// encryption here.
		String secret = aes.encrypt(aes.getKey("ECHOKEY", "Echo"), "secret-marker");
		String answer = echo(client("EchoClient", "encrypt,log", null), "<echo><text>secret-marker</text></echo>");
		assertTrue(answer.contains(">secret-marker</text>"));
		assertTrue(infoLog().contains(secret));
		// Mixed content keeps its order.
		answer = echo(client("EchoClient", "encrypt", null), "<echo><text>a<b>c</b>d</text></echo>");
		// The nested b element comes back with xmlns="" and still sits between a and d.
		assertTrue(answer.contains(">a<b xmlns=\"\">c</b>d</text>"));
		// Without the encryption handler, the server's decryption handler refuses the plain body
		// and logs LAFW_SDH_003, while the client sees only Server Error.
		Throwable t = failure(client("EchoClient", "log", null), "Echo", "<echo><text>plain</text></echo>");
		assertEquals("Server Error", ((AxisFault) t).getFaultString());
		assertTrue(lafjLog().contains("[LAFW_SDH_003]\u3000LWSecurityDecryptionHandler-handleRequest"));
	}
}
