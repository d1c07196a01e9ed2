package lafx.ws.core.exception;

/**
 * Exception a service throws to send its message to the client. The runtime builds the fault
 * string from toString(), where the message stands between MSG_TAG_HEADER and MSG_TAG_FOOTER, so
 * that LWFaultHandler can take the plain message out of it.
 */
public class LWSvcException extends LWException {

	private static final long serialVersionUID = 1L;

	private static final String MSG_TAG_HEADER = "#LWSVC_MSG#";
	private static final String MSG_TAG_FOOTER = "#/LWSVC_MSG#";

	public LWSvcException(String message) {
		super("", message);
	}

	public String getLocalizedMessage() {
		return MSG_TAG_HEADER + getMessage() + MSG_TAG_FOOTER;
	}

	public static String getMSG_TAG_HEADER() {
		return MSG_TAG_HEADER;
	}

	public static String getMSG_TAG_FOOTER() {
		return MSG_TAG_FOOTER;
	}
}
