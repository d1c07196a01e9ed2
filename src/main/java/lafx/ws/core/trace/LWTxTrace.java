/*
 * Tracks a per-thread transaction context for log tracing: regist creates a TxCtx with an ID and
 * start time and stores it in a ThreadLocal, and the other static methods read or update that
 * thread's context. A static initializer runs once, first deriving a two-hex-digit host suffix
 * when the multiserver setting is on, then fetching a string from LWInitLockControl; both are
 * built into the IDs from regist and getSysTX. Getters called before regist, or after clear, find
 * no context and return 0, an empty string or false.
 */
package lafx.ws.core.trace;

import java.net.InetAddress;

import lafx.ws.core.config.LWConfiguration;

/**
 * 전문추적
 */
public class LWTxTrace {

	private static ThreadLocal _tx_global = new ThreadLocal();
	
	private static String global_tx_id_str = "";
	private static long global_tx_id_seq = 0;

	private static String _last_ip = "";

	static {

		// 서버별 유일값을 생성할 것인가?
		boolean multiserver = false;
		// Any failure reading the configuration falls back to single-server mode, leaving _last_ip
		// empty.
		try {
			multiserver = LWConfiguration.getInstance().getBoolean(
					"/configuration/lafw/log/trace/multiserver", false);
		} catch (Exception ignore) {
			multiserver = false;
		}

		if (multiserver) {
			try {
				InetAddress inetAddress = InetAddress.getLocalHost();
				byte rawAddr[] = inetAddress.getAddress();
				// Java bytes are signed, so a last octet above 127 arrives negative and 256 is
				// added: -56 becomes 200, printed as c8, while 5 gives "5", padded below to "05".
				int intAddr = rawAddr[3];
				if (intAddr >= 0) {
					_last_ip = Integer.toHexString(intAddr);
				} else {
					_last_ip = Integer.toHexString(256 + intAddr);
				}
				if (_last_ip.length() == 1)
					_last_ip = "0" + _last_ip;
			} catch (Exception uhe) {
				_last_ip = "00";
			}
		}

		// If LWInitLockControl throws, global_tx_id_str stays empty and IDs carry only the
		// business ID, host suffix and sequence.
		try {
			LWInitLockControl lc = new LWInitLockControl();
			global_tx_id_str = lc.getString();
		} catch (Exception ignore) {
		}
	}

	public static void clear() {
		_tx_global.set(null);
	}

	/**
	 * Returns milliseconds since the previous checkpoint (or since regist), then moves the
	 * checkpoint to now and bumps txpoint_seq, so consecutive calls measure successive intervals.
	 */
	public static long getElapsedGugan() {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx == null)
			return 0;
		
		long now = System.currentTimeMillis();
		long gugan = now - ctx.txpoint;
		ctx.txpoint_seq = ctx.txpoint_seq + 1;
		ctx.txpoint = now;
		return gugan;
	}

	public static long getSeq() {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx == null)
			return 0;
		
		return ctx.txpoint_seq;
	}

	public static long getElapsedTotal() {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx == null)
			return 0;

		return System.currentTimeMillis() - ctx.txstart;
	}

	/**
	 * Appends a space after the ID; with no context it returns an empty string, not null.
	 */
	public static String getTxID() {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx == null)
			return "";

		return ctx.txid + " ";
	}

	public static boolean isRegisted() {
		return !( _tx_global.get() == null );		
	}
	
	public static void passing(TxCtx ctx) {
		_tx_global.set(ctx);
	}

	public static TxCtx getTxCtx() {
		return (TxCtx) _tx_global.get();
	}

	public static synchronized void regist(String _bizID) {
		TxCtx ctx = new TxCtx();
		
		// The shared counter advances only when this thread has no context yet. Registering again
		// keeps this thread's number but resets the timings.
		if ( !isRegisted() )
			ctx.txseq = ++global_tx_id_seq;
		else
			ctx.txseq = getTxCtx().txseq;

		if (_bizID == null) {
			_bizID = "";
		}

		long now = System.currentTimeMillis();
		// Example: business ID ORD, suffix c8 and sequence 26 give ORDc8 followed by
		// global_tx_id_str and "_1a".
		ctx.txid = _bizID + _last_ip + global_tx_id_str + "_"
				+ Long.toHexString(ctx.txseq);
		ctx.txstart = now;
		ctx.txpoint = now;
		ctx.txpoint_seq = 0;
		_tx_global.set(ctx);
	}

	/**
	 * Needs no registered context; it joins the same host suffix and init string and ends in SYS,
	 * with no sequence.
	 */
	public static String getSysTX() {
		return new StringBuffer(_last_ip).append(global_tx_id_str).append(
				"SYS").toString();
	}

	/**
	 * Ignored when the thread has no context; getLogable then reports false, although a new
	 * context starts as true.
	 */
	public static void setLogable(boolean logable) {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx != null) {
			ctx.logable = logable;
		}
	}

	public static boolean getLogable() {
		TxCtx ctx = (TxCtx) _tx_global.get();
		if (ctx != null) {
			return ctx.logable;
		} else {
			return false;
		}
	}
}
