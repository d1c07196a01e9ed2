package lafx.ws.core.io;

import lafx.ws.core.log.LWLogPrintWriter;
import lafx.ws.core.log.LWLogWriter;

/**
 * Sends every print to two writers: the console writer and the log file writer.
 */
public class LWTeePrintWriter extends LWLogPrintWriter {

	private LWLogPrintWriter printWriter1;
	private LWLogWriter printWriter2;

	public LWTeePrintWriter(LWLogPrintWriter printWriter1, LWLogWriter printWriter2) {
		super(printWriter1);
		this.printWriter1 = printWriter1;
		this.printWriter2 = printWriter2;
	}

	public LWLogWriter getPrintWriter2() {
		return printWriter2;
	}

	// PrintWriter's print and println methods all end in these.
	public void write(int c) {
		printWriter1.write(c);
		printWriter2.write(c);
	}

	public void write(char[] buf, int off, int len) {
		printWriter1.write(buf, off, len);
		printWriter2.write(buf, off, len);
	}

	public void write(String s, int off, int len) {
		printWriter1.write(s, off, len);
		printWriter2.write(s, off, len);
	}

	public void println() {
		printWriter1.println();
		printWriter2.println();
	}

	public void flush() {
		printWriter1.flush();
		printWriter2.flush();
	}

	public void close() {
		printWriter1.close();
		printWriter2.close();
	}
}
