package lafx.ws.core.trace;

/**
 * 전문추적을 위한 거래정보 컨텍스트
 */
public class TxCtx {
	String txid = null;
	long txstart = 0;
	/**
	 * txpoint moves with each interval reading; txstart stays fixed.
	 */
	long txpoint = 0;
	long txpoint_seq = 0;
	/** The sequence number in txid, kept when the thread registers again. */
	long txseq = 0;
	boolean logable = true;
}
