/*
 * Today's date as yyyyMMdd, the date part of the daily log file names.
 */
package lafx.ws.support.time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LWDate {

	/**
	 * Today as yyyyMMdd, e.g. "20261216".
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
