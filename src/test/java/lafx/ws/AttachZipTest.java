/*
 * Tests LWAttachUtils, which attaches files and bytes to SAAJ messages and saves attachments into
 * a folder, and LZip and LFilterZip, which zip and extract folders. Each test works in its own new
 * temporary folder, so names like recv/a.txt never carry over between tests. The attachment tests
 * check three things: how a saved file is renamed when its name is taken, how saved names are
 * written back into savedFileName elements, and that names or zip entries leading outside the
 * target folder are refused.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.exception.LWException;
import lafx.ws.foundation.attachment.LWAttachUtils;
import lafx.ws.support.file.LWFilenameFilter;
import lafx.ws.support.xml.LWSoap;
import lafx.ws.support.zip.LFilterZip;
import lafx.ws.support.zip.LZip;

import org.junit.Before;
import org.junit.Test;

public class AttachZipTest {

	private File dir;

	@Before
	public void folder() throws Exception {
		LafHome.configure();
		dir = Files.createTempDirectory("attachzip").toFile();
	}

	private File file(String path, String text) throws Exception {
		return LafHome.write(new File(dir, path), text);
	}

	/**
	 * Entry names in the order the zip file lists them.
	 */
	private static List entries(File zip) throws Exception {
		List names = new ArrayList();
		ZipFile zipFile = new ZipFile(zip);
		for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
			names.add(((ZipEntry) e.nextElement()).getName());
		}
		zipFile.close();
		return names;
	}

	@Test
	public void attachesSavesAndNamesTheFiles() throws Exception {
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		SOAPElement echo = message.getSOAPBody().addChildElement("echo");
		echo.addChildElement("savedFileName");
		// The nested element differs only in case from savedFileName, to show which elements
		// receive saved names.
		echo.addChildElement("inner").addChildElement("SavedFileName");
		echo.addChildElement("savedFileName");
		LWAttachUtils.attachFiles(message, new File[] {file("send/a.txt", "A"), file("send/b.txt", "B")});
		LWAttachUtils.attachBytes(message, "C".getBytes("UTF-8"), "text/plain", "c.txt");
		assertTrue(LWAttachUtils.reportAttachments(message).startsWith("Number of attachments: 3"));
		// A file already named a.txt makes the incoming a.txt be saved as a[0].txt, leaving the
		// old file as it was.
		file("recv/a.txt", "old");

		// Attachments a, b and c are saved in that order, and c.txt, the last, is what comes back.
		// The two exact savedFileName elements receive a[0].txt and b.txt, and no element is left
		// for c.txt.
		assertEquals("c.txt", LWAttachUtils.saveAttachments(message, new File(dir, "recv").getPath()));
		assertEquals("A", LafHome.read(new File(dir, "recv/a[0].txt")));
		assertEquals("old", LafHome.read(new File(dir, "recv/a.txt")));
		assertEquals("C", LafHome.read(new File(dir, "recv/c.txt")));
		List names = new ArrayList();
		// The lowercase search still finds all three elements, including the nested SavedFileName,
		// so the lookup ignores case.
		LWSoap.findAllElementsByName(message.getSOAPBody(), "savedfilename", names);
		assertEquals(3, names.size());
		assertEquals("a[0].txt", LWSoap.findFirstElementsByName(message.getSOAPBody(), "SAVEDFILENAME").getValue());
		// The saved names go only to elements named exactly savedFileName, one name each.
		assertNull(((SOAPElement) names.get(1)).getValue());
		assertEquals("b.txt", ((SOAPElement) names.get(2)).getValue());

		SOAPMessage fromUrl = MessageFactory.newInstance().createMessage();
		LWAttachUtils.attachUrlContents(fromUrl, file("url.txt", "U").toURI().toString(), "text/plain");
		assertEquals(1, fromUrl.countAttachments());
	}

	@Test
	public void savesConcurrentCallsAndPartsWithoutContentId() throws Exception {
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		message.getSOAPBody().addChildElement("echo").addChildElement("savedFileName");
		// With no name and no Content-Id, the saved file falls back to the name attachment.
		LWAttachUtils.attachBytes(message, "N".getBytes("UTF-8"), "text/plain", null);
		((AttachmentPart) message.getAttachments().next()).removeMimeHeader("Content-Id");
		new File(dir, "recv").mkdirs();
		assertEquals("attachment", LWAttachUtils.saveAttachments(message, new File(dir, "recv").getPath()));
		assertEquals("N", LafHome.read(new File(dir, "recv/attachment")));

		// Four threads add to this list at once, hence the synchronized wrapper.
		final List wrong = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final File folder = new File(dir, "t" + t);
			folder.mkdirs();
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 40; i++) {
							SOAPMessage m = MessageFactory.newInstance().createMessage();
							SOAPElement echo = m.getSOAPBody().addChildElement("echo");
							echo.addChildElement("savedFileName");
							echo.addChildElement("savedFileName");
							// Names carry the thread's folder name, e.g. t2a.txt. The check below
							// allows a [n] suffix because every later round in the same folder
							// saves a numbered copy.
							LWAttachUtils.attachBytes(m, "X".getBytes("UTF-8"), "text/plain", folder.getName() + "a.txt");
							LWAttachUtils.attachBytes(m, "Y".getBytes("UTF-8"), "text/plain", folder.getName() + "b.txt");
							LWAttachUtils.saveAttachments(m, folder.getPath());
							List names = new ArrayList();
							LWSoap.findAllElementsByName(m.getSOAPBody(), "savedFileName", names);
							String got = ((SOAPElement) names.get(0)).getValue() + "," + ((SOAPElement) names.get(1)).getValue();
							if (!got.matches(folder.getName() + "a(\\[\\d+\\])?\\.txt," + folder.getName() + "b(\\[\\d+\\])?\\.txt")) {
								wrong.add(got);
							}
						}
					} catch (Exception e) {
						wrong.add(e.toString());
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			threads[t].join();
		}
		assertEquals(Collections.EMPTY_LIST, wrong);
	}

	@Test
	public void refusesAnAttachmentOutsideTheFolder() throws Exception {
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		// A name starting with ../ would land next to recv, so saving must fail with LAFW_AFU_005
		// and write nothing.
		LWAttachUtils.attachBytes(message, "X".getBytes("UTF-8"), "text/plain", "../evil.txt");
		new File(dir, "recv").mkdirs();
		try {
			LWAttachUtils.saveAttachments(message, new File(dir, "recv").getPath());
			fail("saved outside the folder");
		} catch (LWException e) {
			assertEquals("LAFW_AFU_005", e.getCode());
		}
		assertFalse(new File(dir, "evil.txt").exists());
	}

	@Test
	public void zipsAndExtractsSubfolders() throws Exception {
		file("src/a.txt", "A");
		file("src/sub/b.txt", "B");
		File zip = new File(dir, "all.zip");
		LZip.compress(new File(dir, "src"), zip);
		File out = new File(dir, "out");
		out.mkdirs();
		LZip.extract(zip, out);
		assertEquals("A", LafHome.read(new File(out, "a.txt")));
		assertEquals("B", LafHome.read(new File(out, "sub/b.txt")));
	}

	@Test
	public void zipsReportAFailedClose() throws Exception {
		// On a full disk (/dev/full) the central directory, or the buffered data, is written on close.
		new File(dir, "empty").mkdirs();
		try {
			LZip.compress(new File(dir, "empty"), new File("/dev/full"));
			fail("LZip wrote to a full disk");
		} catch (IOException e) {
		}
		file("src/a.txt", "A");
		try {
			LFilterZip.compress(new File(dir, "src"), new File("/dev/full"), null);
			fail("LFilterZip wrote to a full disk");
		} catch (IOException e) {
		}
	}

	@Test
	public void extractRefusesAnEntryOutsideTheFolder() throws Exception {
		File zip = new File(dir, "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// An entry named ../evil.txt points above the target folder; extract must throw and leave
		// no file there.
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write('X');
		out.close();
		new File(dir, "out").mkdirs();
		try {
			LZip.extract(zip, new File(dir, "out"));
			fail("extracted outside the folder");
		} catch (IOException e) {
			assertFalse(new File(dir, "evil.txt").exists());
		}
	}

	@Test
	public void filterZipTakesTheMatchingNames() throws Exception {
		file("src/send_a.txt", "A");
		file("src/SEND_b.txt", "B");
		file("src/other.txt", "O");
		File zip = new File(dir, "send.zip");
		// With case ignored, send_?.txt matches send_a.txt and SEND_b.txt, where ? takes one
		// letter, and not other.txt.
		LFilterZip.compress(new File(dir, "src"), zip, new LWFilenameFilter("send_?.txt", true));
		List names = entries(zip);
		assertEquals(2, names.size());
		assertTrue(names.contains("send_a.txt") && names.contains("SEND_b.txt"));
	}
}
