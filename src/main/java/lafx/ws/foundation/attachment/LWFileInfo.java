package lafx.ws.foundation.attachment;

import java.io.Serializable;

/**
 * Names one file to attach, relative to the send directory.
 */
public class LWFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName = null;

	public LWFileInfo(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
