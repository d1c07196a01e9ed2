package lafx.ws.support.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;
import net.sf.jazzlib.ZipOutputStream;

/** Responsável pela operação de Zip */
public class LZip {

	/** Compacta todo o conteudo de um diretório para o arquivo destino */
	public static void compress(File fRoot, File fDestination)
			throws IOException {
		File[] fileList = getFileList(fRoot);
		ZipOutputStream zout = null;
		FileInputStream fin = null;
		try {
			zout = new ZipOutputStream(new FileOutputStream(fDestination));
			for (int i = 0, total = fileList.length; i < total; i++) {
				fin = new FileInputStream(fileList[i]);
				// Entry name is the path after fRoot, keeping a leading separator. For example,
				// root "data" and file "data/x/y.txt" give "/x/y.txt", with the platform
				// separator.
				zout.putNextEntry(new ZipEntry(relativePath(fRoot, fileList[i])));
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fin.read(buffer)) > 0)
					zout.write(buffer, 0, len);
				zout.closeEntry();
				close(fin);
				fin = null;
			}
			// Closing zout writes the central directory, so the archive is complete only after
			// this; a failure here reaches the caller, and the finally block only closes a stream
			// left open by a failure.
			zout.close();
			zout = null;
		} catch (IOException e) {
			throw e;
		} finally {
			close(zout);
			close(fin);
		}
	}

	/** Descompacta todo o conteudo do ZIP para o diretório de destino */
	public static void extract(File zFile, File fOutputDir) throws IOException {
		// The output directory must already exist.
		if (!fOutputDir.isDirectory())
			throw new IOException(
					"The outputDirectory is not adequate to a file system");
		FileOutputStream fout = null;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zFile));
			// The trailing separator keeps the prefix check from accepting a sibling such as
			// "/out2/x" when the root is "/out". Canonical paths resolve ".." segments before the
			// comparison.
			String outputRoot = fOutputDir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(fOutputDir, entry.getName());
				// Rejeita entradas que escapariam do diretório de destino
				if (!target.getCanonicalPath().startsWith(outputRoot))
					throw new IOException("Zip entry outside of the output directory");
				// Entries of subfolders, such as "/sub/a.txt", need their folders made first.
				target.getParentFile().mkdirs();
				// An existing file at the target path is overwritten.
				fout = new FileOutputStream(target);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = zin.read(buffer)) > 0)
					fout.write(buffer, 0, len);
				// Closed per entry and nulled so the finally block only closes a stream left open
				// by a failure.
				close(fout);
				fout = null;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			close(fout);
			close(zin);
		}
	}

	/** Retorna o PATH relativo de <b>FILE</b> em relação ao <b>ROOT</b> */
	private static String relativePath(File fRoot, File fFile) {
		String root = fRoot.getPath();
		String file = fFile.getPath();
		// The root is expected to be a prefix of the file path, which holds for files listed under
		// fRoot.
		return file.substring(file.indexOf(root) + root.length());
	}

	// /////////////////////////////////////////////////////////////////////////
	// Métodos privados ////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////
	private static void close(InputStream p_obj) {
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
	
	private static File[] getFileList(File fRoot){
		List vAll = new ArrayList();
		addFileList(vAll, fRoot);
		return (File[]) vAll.toArray(new File[0]);
	}
	
	private static void addFileList(List vAll, File fRoot){
		// Only files are collected, so empty directories produce no entries.
		if(fRoot.isFile()){
			vAll.add(fRoot);
			return;
		}
		File[] fFiles = fRoot.listFiles();
		for (File fFile : fFiles) {
			addFileList(vAll, fFile);		
		}
	}
	
	public static void main(String arg[]) throws IOException{
		compress(new File("E:/temp"), new File("E:/test.zip"));
	}

} //fim
