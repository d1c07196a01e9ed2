/*
 * Stand-in for the base framework's unchecked exception (not served by a package registry),
 * written from what LWDataConverter calls.
 */
package laf.core.exception;

public class LRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LRuntimeException(String message) {
		super(message);
	}
}
