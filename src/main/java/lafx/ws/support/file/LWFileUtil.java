package lafx.ws.support.file;

import java.io.File;

public class LWFileUtil {

	/**
	 * The path ending in exactly one separator, e.g. "/data/out//" gives "/data/out/".
	 */
	public static String getCompleteLeadingSeperator(String path) {
		while (path.endsWith("/") || path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path + File.separator;
	}
}
