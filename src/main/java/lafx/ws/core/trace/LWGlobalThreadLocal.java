/*
 * Holds one untyped value per thread in a single static ThreadLocal, read and replaced through get
 * and set.
 */
package lafx.ws.core.trace;

public class LWGlobalThreadLocal {

	private static ThreadLocal globalThreadLocal = new ThreadLocal();

	public static Object get() {
		return globalThreadLocal.get();
	}

	public static void set(Object o) {
		globalThreadLocal.set(o);
	}

	protected static ThreadLocal getThreadLocal() {
		return globalThreadLocal;
	}
}
