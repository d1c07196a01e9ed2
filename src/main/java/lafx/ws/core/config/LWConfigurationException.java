/*
 * Checked LWException of the configuration and XML helpers, carrying a code such as LAFW_CNF_012
 * with its message.
 */
package lafx.ws.core.config;

import lafx.ws.core.exception.LWException;

public class LWConfigurationException extends LWException {

	private static final long serialVersionUID = 1L;

	public LWConfigurationException(String code, String message) {
		super(code, message);
	}

	public LWConfigurationException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
