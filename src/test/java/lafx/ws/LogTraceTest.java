/*
 * Tests logging and per-thread transaction tracing. Each test edits lafw.xml through
 * LafHome.configure, which also reloads the configuration, so the LWLog writers are rebuilt to
 * match. infoLog then reads what the info writer put on disk. LWTxTrace and LWGlobalThreadLocal
 * hold their state per thread, so a thread started inside a test begins with none of the test
 * thread's context.
 */
package lafx.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import lafx.ws.core.io.LWNullPrintWriter;
import lafx.ws.core.io.LWTeePrintWriter;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.trace.LWGlobalThreadLocal;
import lafx.ws.core.trace.LWTxTrace;
import lafx.ws.support.time.LWDate;

import org.junit.AfterClass;
import org.junit.Test;

public class LogTraceTest {

	@AfterClass
	public static void restore() throws Exception {
		// Passing no pairs writes the original lafw.xml back and reloads it, undoing the "both"
		// and "false" edits before other test classes run.
		LafHome.configure();
	}

	private static String infoLog() throws Exception {
		// LafHome.get() makes sure laf.home points at the temp folder; the test expects the info
		// writer to name its file after the value of LWDate.getDate().
		return LafHome.read(new File(LafHome.get(), "log/info_" + LWDate.getDate() + ".log"));
	}

	@Test
	public void fileLinesCarryThePrefix() throws Exception {
		// Resets to the original config, since another test may have switched info logging off.
		LafHome.configure();
		LWTxTrace.regist("LT");
		LWLog.info.println("hello info");
		// Each file line must start with the transaction ID, followed directly by a timestamp with
		// milliseconds and then the message. MULTILINE lets $ match at any line end, so earlier
		// lines in the file do not matter.
		assertTrue(Pattern.compile(Pattern.quote(LWTxTrace.getTxID())
				+ "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} hello info$", Pattern.MULTILINE).matcher(infoLog()).find());
		// A dynamic proxy fakes the request: five methods answer and every other call returns
		// null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						// The port goes back boxed as an Integer; a null returned for a primitive
						// return type would throw NullPointerException on unboxing.
						return name.equals("getRemoteUser") ? "kim" : name.equals("getRemoteAddr") ? "127.0.0.1"
								: name.equals("getHeader") ? "agent" : name.equals("getServerPort") ? Integer.valueOf(8080)
								: name.equals("getServletPath") ? "/svc" : null;
					}
				});
		LWLog.info.println("", request, "with request");
		// Expects user, address and header separated by commas, then the port and servlet path
		// with nothing between them.
		assertTrue(infoLog().contains(" [kim,127.0.0.1,agent,8080/svc] with request"));
	}

	@Test
	public void refreshRebuildsTheWriters() throws Exception {
		LafHome.configure("<info>file</info>", "<info>both</info>");
		assertTrue(LWLog.info instanceof LWTeePrintWriter);
		LWLog.info.println("to console and file");
		assertTrue(infoLog().contains("to console and file"));
		// Each configure call starts again from the original text, so the earlier "both" edit is
		// not carried into this one.
		LafHome.configure("<info>true</info>", "<info>false</info>");
		assertTrue(LWLog.info instanceof LWNullPrintWriter);
		LWLog.info.println("dropped line");
		assertFalse(infoLog().contains("dropped line"));
	}

	@Test
	public void traceKeepsOneContextPerThread() throws Exception {
		LWTxTrace.clear();
		assertEquals("", LWTxTrace.getTxID());
		assertFalse(LWTxTrace.getLogable());
		LWTxTrace.regist("AB");
		String txid = LWTxTrace.getTxID();
		assertTrue(txid.startsWith("AB") && txid.endsWith(" "));
		LWTxTrace.regist("AB");
		assertEquals(txid, LWTxTrace.getTxID());
		// Reading the section time advances the sequence from 0 to 1, as the next assertion
		// checks.
		assertEquals(0, LWTxTrace.getSeq());
		assertTrue(LWTxTrace.getElapsedGugan() >= 0);
		assertEquals(1, LWTxTrace.getSeq());
		assertTrue(LWTxTrace.getElapsedTotal() >= 0);
		// Cleared state had logging off; registering turned it on.
		assertTrue(LWTxTrace.getLogable());
		LWTxTrace.setLogable(false);
		assertFalse(LWTxTrace.getLogable());
		assertTrue(LWTxTrace.getSysTX().endsWith("SYS"));
		LWGlobalThreadLocal.set("mine");
		final Object[] seen = new Object[3];
		// The new thread reports an empty ID and no global value, so neither is inherited from the
		// starting thread.
		Thread other = new Thread() {
			public void run() {
				seen[0] = LWTxTrace.getTxID();
				seen[1] = LWGlobalThreadLocal.get();
				LWTxTrace.regist("AB");
				seen[2] = LWTxTrace.getTxID();
			}
		};
		other.start();
		other.join();
		assertEquals("", seen[0]);
		assertNull(seen[1]);
		assertEquals("mine", LWGlobalThreadLocal.get());
		// Registering again keeps this thread's number, though another thread has taken the next.
		assertFalse(txid.equals(seen[2]));
		// The other thread's registration does not change this thread's ID.
		LWTxTrace.regist("AB");
		assertEquals(txid, LWTxTrace.getTxID());
		LWTxTrace.clear();
	}

	@Test
	public void threadsRegisteringAtOnceGetDistinctIds() throws Exception {
		// Four threads add at once, so the set is synchronized.
		final Set ids = Collections.synchronizedSet(new HashSet());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 20000; i++) {
						// Without clear, regist would keep the thread's existing ID, as shown
						// earlier; clearing forces a new ID on every pass.
						LWTxTrace.clear();
						LWTxTrace.regist("T");
						ids.add(LWTxTrace.getTxID());
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			threads[t].join();
		}
		// 4 threads times 20000 passes gives 80000, so no two registrations in any thread got the
		// same ID.
		assertEquals(80000, ids.size());
	}
}
