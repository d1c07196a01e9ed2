/*
 * Runs the key tools and zip programs as separate JVMs, using the test classpath and the temp
 * laf.home, and checks the files they leave behind. run returns the exit code, a newline and the
 * combined output, so a "0\n" prefix means the program succeeded.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import lafx.ws.foundation.security.LWAbstractSecurity;
import lafx.ws.foundation.security.LWAlgorithmAES;
import lafx.ws.foundation.security.LWAlgorithmTripleDES;

import org.junit.Test;

/** The main programs, run as a user types them. */
public class ProgramsTest {

	/**
	 * A null dir makes the child use this process's working directory. stderr is merged into
	 * stdout, and the output is read fully before waitFor, so the child cannot block on a full
	 * pipe.
	 */
	private static String run(File dir, String mainClass, String... args) throws Exception {
		List command = new ArrayList(Arrays.asList(new String[] {System.getProperty("java.home") + "/bin/java",
				"-Dlaf.home=" + LafHome.get().getPath(), "-cp", System.getProperty("java.class.path"), mainClass}));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		return process.waitFor() + "\n" + out;
	}

	private static void roundTrip(LWAbstractSecurity algorithm, String keyName) throws Exception {
		Key key = algorithm.getKey(keyName, "Echo");
		String secret = algorithm.encrypt(key, "plain text");
		assertFalse(secret.contains("plain"));
		assertEquals("plain text", algorithm.decrypt(key, secret));
	}

	@Test
	public void keyToolsSaveAndReplaceKeys() throws Exception {
		LafHome.configure();
		File keys = new File(LafHome.get(), "conf/lafw-key.xml");
		// Deleting the key file means the first run writes it from scratch.
		keys.delete();
		assertTrue(run(null, "lafx.ws.foundation.security.LWAlgorithmAES", "AESKEY", "Echo").startsWith("0\n"));
		String first = LafHome.read(keys);
		assertTrue(first.contains("<key name=\"AESKEY\">"));
		assertTrue(run(null, "lafx.ws.foundation.security.LWAlgorithmTripleDES", "DESKEY", "Echo").startsWith("0\n"));
		assertTrue(run(null, "lafx.ws.foundation.security.LWAlgorithmAES", "AESKEY", "Echo").startsWith("0\n"));
		String last = LafHome.read(keys);
		// One occurrence splits the text into two pieces, so the count is 1 and running again
		// replaced the AESKEY entry instead of adding a second one.
		assertEquals(1, last.split("name=\"AESKEY\"").length - 1);
		assertTrue(last.contains("<key name=\"DESKEY\">"));
		assertFalse(last.equals(first));
		// This JVM decrypts with keys that the child processes wrote.
		roundTrip(new LWAlgorithmAES(), "AESKEY");
		roundTrip(new LWAlgorithmTripleDES(), "DESKEY");

		String usage = run(null, "lafx.ws.foundation.security.LWAlgorithmAES", "AESKEY");
		// With only one argument, the tool exits with code 1 and prints its usage.
		assertTrue(usage.startsWith("1\nUsage : java AES keyName, ServiceName"));
	}

	@Test
	public void zipProgramsZipTheirFixedFolders() throws Exception {
		File dir = Files.createTempDirectory("zipmain").toFile();
		// The fixed folders are made under dir as relative paths; the test expects the child to
		// resolve these names against its working directory.
		new File(dir, "E:/temp/sub").mkdirs();
		Files.write(new File(dir, "E:/temp/sub/x.txt").toPath(), "X".getBytes());
		new File(dir, "C:/Temp").mkdirs();
		Files.write(new File(dir, "C:/Temp/send_1.txt").toPath(), "S".getBytes());
		Files.write(new File(dir, "C:/Temp/other.txt").toPath(), "O".getBytes());
		run(dir, "lafx.ws.support.zip.LZip");
		run(dir, "lafx.ws.support.zip.LFilterZip");
		ZipFile zip = new ZipFile(new File(dir, "E:/test.zip"));
		assertNotNull(zip.getEntry("/sub/x.txt"));
		zip.close();
		zip = new ZipFile(new File(dir, "C:/Temp.zip"));
		// Only send_1.txt is zipped; other.txt is left out by the filter.
		assertEquals(1, zip.size());
		assertNotNull(zip.getEntry("send_1.txt"));
		zip.close();
	}
}
