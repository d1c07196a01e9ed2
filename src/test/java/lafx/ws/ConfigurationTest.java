/*
 * Tests how LWConfiguration reads, reloads and reports settings. LafHome.configure with no
 * arguments puts back the default settings, and with a pair it swaps the first text for the
 * second. refreshReloadsAndTellsObservers shows this by reading BODY after swapping ALL. The class
 * restores the defaults at its end so later test classes see them, and one test runs refreshes on
 * a second thread to check that readers during a reload still get the settings.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Observable;
import java.util.Observer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationTest {

	@BeforeClass
	public static void home() throws Exception {
		LafHome.configure();
	}

	@AfterClass
	public static void restore() throws Exception {
		LafHome.configure();
	}

	@Test
	public void readsKeysIncludesAndHome() throws Exception {
		File home = LafHome.get();
		LafHome.write("conf/extra.xml", "<extra><url>#home/db</url><port>5432</port></extra>");
		// The include named db pulls in extra.xml, and #home in its values becomes the home
		// folder's path, as the next asserts read back.
		LafHome.configure("<lafw>", "<include name=\"db\"><src>#home/conf/extra.xml</src></include><lafw>");
		LWConfiguration conf = LWConfiguration.getInstance();
		assertEquals("ALL", conf.get("/configuration/lafw/handler/log-handler<default>/mode"));
		// The <db> step picks the include by its name, and the path also works without a leading
		// slash.
		assertEquals(home.getPath() + "/db", conf.get("configuration/include<db>/url"));
		assertEquals(5432, conf.getInt("/configuration/include<db>/port", 0));
		assertEquals(5432L, conf.getLong("/configuration/include<db>/port", 0L));
		assertEquals("5432", conf.getNode("/configuration/include/port").getTextContent());
		assertTrue(conf.getBoolean("/configuration/lafw/log/autoflush", false));
		// A missing key gives the empty string from get and the given default from getString and
		// getInt.
		assertEquals("", conf.get("/configuration/lafw/none"));
		assertEquals("dflt", conf.getString("/configuration/lafw/none", "dflt"));
		assertEquals(7, conf.getInt("/configuration/lafw/none", 7));
	}

	@Test
	public void xpathGettersReadTheDom() throws Exception {
		LWConfiguration conf = LWConfiguration.getInstance();
		assertEquals("Echo", conf.getAttribute("/configuration/lafw/services/service", "name"));
		assertEquals("", conf.getAttribute("/configuration/lafw/services/service", "none"));
		assertEquals("log", conf.getElement("/configuration/lafw/log").getTagName());
		assertEquals(4, conf.getElementCount("/configuration/lafw/services", "service"));
		assertEquals(2, conf.getNodeList("//domain-value").getLength());
		assertEquals(Arrays.asList("Echo", "EchoClient", "Upload", "UploadClient"),
				Arrays.asList(conf.getAttributeValues("/configuration/lafw/services/service", "name")));
		// Services with no attachment-handler element give the empty string, keeping one entry per
		// service.
		assertEquals(Arrays.asList("provider", "consumer", "", ""),
				Arrays.asList(conf.getArray("/configuration/lafw/services", "service", "attachment-handler")));
		assertTrue(conf.showConfDom().contains("<log-handler name=\"default\">"));
		conf.printConfDom("file");
		assertTrue(LafHome.read(new File(LafHome.get(), "conf/dom.xml")).contains("<allow-policy name=\"default\">"));
	}

	@Test
	public void refreshReloadsAndTellsObservers() throws Exception {
		// An array lets the anonymous observer record that it was called.
		final boolean[] told = {false};
		LWConfiguration.getInstance().addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				told[0] = true;
			}
		});
		LafHome.configure("<mode>ALL</mode>", "<mode>BODY</mode>");
		assertTrue(told[0]);
		assertEquals("BODY", LWConfiguration.getInstance().get("/configuration/lafw/handler/log-handler<default>/mode"));
	}

	private static Thread refreshing(final LWConfiguration conf) {
		Thread refresher = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 100; i++) {
						conf.refresh();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		refresher.start();
		return refresher;
	}

	@Test
	public void readersDuringRefreshSeeTheSettings() throws Exception {
		LafHome.configure();
		LWConfiguration conf = LWConfiguration.getInstance();
		// Each value read goes into the set. Removing ALL at the end leaves only wrong readings,
		// such as an error code or a directory still starting with #home.
		Set wrong = new HashSet();
		Thread refresher = refreshing(conf);
		while (refresher.isAlive()) {
			try {
				wrong.add(conf.get("/configuration/lafw/handler/log-handler<default>/mode"));
			} catch (LWConfigurationException e) {
				wrong.add(e.getCode());
			}
		}
		refresher = refreshing(conf);
		while (refresher.isAlive()) {
			wrong.add(conf.getNode("/configuration/lafw/log/directory").getTextContent().startsWith("#home") ? "#home" : "ALL");
		}
		wrong.remove("ALL");
		assertEquals(Collections.EMPTY_SET, wrong);
	}

	@Test
	public void errorsCarryTheirCodes() throws Exception {
		LafHome.configure();
		LWConfiguration conf = LWConfiguration.getInstance();
		try {
			// The log handler mode ALL is not a number, so getInt fails with LAFW_CNF_008 rather
			// than returning the default.
			conf.getInt("/configuration/lafw/handler/log-handler<default>/mode", 0);
			fail("getInt took ALL for a number");
		} catch (LWConfigurationException e) {
			assertEquals("LAFW_CNF_008", e.getCode());
		}
		try {
			conf.getElement("/configuration/lafw/none");
			fail("getElement found a missing element");
		} catch (LWConfigurationException e) {
			assertEquals("LAFW_CNF_010", e.getCode());
		}
		try {
			LWConfiguration.getConfFileLocation("none.xml");
			fail("a missing file was found");
		} catch (LWConfigurationException e) {
			assertEquals("LAFW_CNF_000", e.getCode());
		}
	}
}
