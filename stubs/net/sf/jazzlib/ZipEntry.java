/*
 * Stand-in for the jazzlib zip library (not served by a package registry): a thin subclass of
 * java.util.zip.ZipEntry with the members that LZip and LFilterZip call.
 */
package net.sf.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
