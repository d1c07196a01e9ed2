package lafx.ws.core.log;

import lafx.ws.core.trace.LWTxTrace;
import lafx.ws.support.time.LWCurrentTime;

public class LWLogFormat extends LWAbstractLogFormat
{

    public LWLogFormat()
    {
    }

    /**
     * Transaction ID and millisecond time are joined with no separator, then followed by one
     * space.
     */
    public String prefix()
    {
        return (new StringBuffer(String.valueOf(String.valueOf(LWTxTrace.getTxID())))).append(LWCurrentTime.currentTimeMillis()).append(' ').toString();
    }

    public String postfix()
    {
        return "";
    }
}
