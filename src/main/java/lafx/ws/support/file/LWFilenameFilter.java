package lafx.ws.support.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a pattern, where '*' stands for any characters and '?' for
 * one, e.g. "send_*" accepts "send_a.txt".
 */
public class LWFilenameFilter implements FilenameFilter {

	private Pattern pattern;

	public LWFilenameFilter(String wildcard, boolean ignoreCase) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < wildcard.length(); i++) {
			char c = wildcard.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		pattern = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
	}

	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}
