package lafx.ws.core.exception;

/**
 * Checked exception of the framework. The code names the failure, e.g. "LAFW_LHD_006".
 */
public class LWException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code = "";

	public LWException(String code, String message) {
		super(message);
		this.code = code;
	}

	public LWException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public LWException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getCode() {
		return code;
	}
}
