package lafx.ws.core.trace;

/**
 * Gives each JVM on a host its own part of the transaction id: the process id in hex.
 */
public class LWInitLockControl {

	public String getString() {
		return Long.toHexString(ProcessHandle.current().pid());
	}
}
