/*
 * Serializable holder for an array of LWFileInfo entries; the single-item setter replaces any
 * current array with a new one-element array.
 */
package lafx.ws.foundation.attachment;

import java.io.Serializable;

public class LWFileManager implements Serializable {

	private static final long serialVersionUID = 7906912503708877028L;
	
	private LWFileInfo[] attachFile = null;
	
	public LWFileInfo[] getAttachFile() {
		return attachFile;
	}
	public void setAttachFile(LWFileInfo[] attachFile) {
		this.attachFile = attachFile;
	}
	public void setAttachFile(LWFileInfo _attachFile) {
		this.attachFile = new LWFileInfo[1];
		this.attachFile[0] = _attachFile;
	}
}
