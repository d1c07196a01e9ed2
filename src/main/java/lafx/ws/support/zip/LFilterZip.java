/*
 * Zips the files found under a source folder, or a single source file, into one archive.
 * getFileList gathers the files recursively before the archive is opened. An optional filter
 * chooses at each folder which children are listed, so a subfolder it rejects is never entered.
 * Each file becomes an entry named only by its own file name, without its folder path, and is
 * copied through a 2048-byte buffer.
 */
package lafx.ws.support.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lafx.ws.support.file.LWFilenameFilter;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipOutputStream;

public class LFilterZip {

	private static final int BUFFER = 2048;

	public static void compress(File source, File destination,
			LWFilenameFilter filter) throws IOException {
		File[] fileList = getFileList(source, filter);

		ZipOutputStream compZip = null;
		BufferedInputStream myInput = null;
		try {
			compZip = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(destination)));
			int length;
			byte[] buffer = new byte[BUFFER];
			for (int i = 0, total = fileList.length; i < total; i++) {
				myInput = new BufferedInputStream(new FileInputStream(
						fileList[i]), BUFFER);
				compZip
						.putNextEntry(new ZipEntry((fileList[i].getName())));
				while ((length = myInput.read(buffer, 0, BUFFER)) != -1)
					compZip.write(buffer, 0, length);
				compZip.closeEntry();
				// Closing and nulling each input after its entry leaves the finally block to close
				// only a stream left open when a copy fails.
				close(myInput);
				myInput = null;
			}
			// Closing the zip stream flushes the buffer and writes the central directory, so the
			// archive is complete only after this; a failure here reaches the caller.
			compZip.close();
			compZip = null;
		} catch (IOException e) {
			throw e;
		} finally {
			close(myInput);
			close(compZip);
		}
	}
	
	private static File[] getFileList(File fRoot, LWFilenameFilter filter){
		List vAll = new ArrayList();
		// Both branches end in the same recursion, since the two-argument addFileList passes a
		// null filter.
		if(filter == null)
			addFileList(vAll, fRoot);
		else	
			addFileList(vAll, fRoot, filter);
		return (File[]) vAll.toArray(new File[0]);
	}
	
	private static void addFileList(List vAll, File fRoot){
		addFileList(vAll, fRoot, null);
	}
	
	private static void addFileList(List vAll, File fRoot, LWFilenameFilter filter){
		if(fRoot.isFile()){
			vAll.add(fRoot);
			return;
		}
		File fFiles[] = null;
		if(filter == null)
			fFiles = fRoot.listFiles();
		else
			fFiles = fRoot.listFiles(filter);		
		for(int i = 0, total = fFiles.length; i < total; i++){
			addFileList(vAll, fFiles[i], filter);		
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Métodos privados ////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////
	private static void close(InputStream p_obj) {
		// Errors on close are ignored so that cleanup in a finally block cannot replace the
		// exception already on its way to the caller.
		if (p_obj != null)
			try {
				p_obj.close();
			} catch (IOException e) {
			}
	}

	private static void close(OutputStream p_obj) {
		if (p_obj != null)
			try {
				p_obj.close();
			} catch (IOException e) {
			}
	}
	
	/**
	 * This sample run uses fixed paths; any failure prints its trace and exits with status 1.
	 */
	public static void main(String...strings){
		try{
			compress(new File("C:/Temp"), new File("C:/Temp.zip"), new LWFilenameFilter("send_*", true));
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
} //fin
