/*
 * Stand-in for the jazzlib zip library (not served by a package registry): a thin subclass of
 * java.util.zip.ZipInputStream whose entries are net.sf.jazzlib.ZipEntry, as LZip reads them.
 */
package net.sf.jazzlib;

import java.io.IOException;
import java.io.InputStream;

public class ZipInputStream extends java.util.zip.ZipInputStream {

	public ZipInputStream(InputStream in) {
		super(in);
	}

	protected java.util.zip.ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}

	public ZipEntry getNextEntry() throws IOException {
		return (ZipEntry) super.getNextEntry();
	}
}
