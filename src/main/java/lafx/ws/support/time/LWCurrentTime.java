package lafx.ws.support.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LWCurrentTime {

	/**
	 * The current time to the millisecond, e.g. "2026-12-16 17:05:24.123".
	 */
	public static String currentTimeMillis() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
