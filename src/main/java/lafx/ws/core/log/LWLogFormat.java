/*
 * Default format: the transaction ID followed directly by the current time in milliseconds and a
 * space, with an empty postfix.
 */
package lafx.ws.core.log;

import lafx.ws.core.trace.LWTxTrace;
import lafx.ws.support.time.LWCurrentTime;

public class LWLogFormat extends LWAbstractLogFormat
{

    public String prefix()
    {
        return LWTxTrace.getTxID() + LWCurrentTime.currentTimeMillis() + ' ';
    }

    public String postfix()
    {
        return "";
    }
}
