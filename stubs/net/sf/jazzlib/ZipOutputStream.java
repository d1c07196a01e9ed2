/*
 * Stand-in for the jazzlib zip library (not served by a package registry): a thin subclass of
 * java.util.zip.ZipOutputStream with the members that LZip and LFilterZip call.
 */
package net.sf.jazzlib;

import java.io.OutputStream;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
