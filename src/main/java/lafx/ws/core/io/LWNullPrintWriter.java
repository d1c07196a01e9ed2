package lafx.ws.core.io;

import java.io.Writer;

import lafx.ws.core.log.LWLogPrintWriter;

/**
 * The writer of a log level that is turned off: whatever is printed is dropped.
 */
public class LWNullPrintWriter extends LWLogPrintWriter {

	public LWNullPrintWriter() {
		super(Writer.nullWriter());
	}
}
