package lafx.ws;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import lafx.ws.core.config.LWConfiguration;

/**
 * The tests' laf.home: a temp folder holding a copy of conf/lafw.xml, made once for the test JVM.
 */
public class LafHome {

	private static File home;
	private static String original;

	public static synchronized File get() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("lafhome").toFile();
			new File(home, "conf").mkdirs();
			original = new String(Files.readAllBytes(Paths.get("conf/lafw.xml")), "UTF-8");
			write("conf/lafw.xml", original);
			System.setProperty("laf.home", home.getPath());
		}
		return home;
	}

	public static File write(String path, String text) throws Exception {
		return write(new File(home, path), text);
	}

	public static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Writes lafw.xml with each "from" text replaced by the "to" after it, and reloads it. */
	public static void configure(String... fromTo) throws Exception {
		get();
		String xml = original;
		for (int i = 0; i < fromTo.length; i += 2) {
			xml = xml.replace(fromTo[i], fromTo[i + 1]);
		}
		write("conf/lafw.xml", xml);
		LWConfiguration.getInstance().refresh();
	}
}
