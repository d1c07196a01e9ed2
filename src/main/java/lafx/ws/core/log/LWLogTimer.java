/*
 * Run once a minute by LWLog's timer, it calls checkDate("default") on each file-backed slot in
 * LWLog.logArr, reaching through a tee to its second writer. Any exception cancels this task, and
 * LWLog creates its timer only once, so the date checks then stop for good.
 */
package lafx.ws.core.log;

import java.util.TimerTask;

import lafx.ws.core.io.LWTeePrintWriter;

public class LWLogTimer extends TimerTask
{

    public void run()
    {
        try
        {
            for(int i = 0; i < LWLog.logArr.length; i++)
                if(LWLog.logArr[i] instanceof LWTeePrintWriter)
                    ((LWTeePrintWriter)LWLog.logArr[i]).getPrintWriter2().checkDate("default");
                else
                if(LWLog.logArr[i] instanceof LWLogWriter)
                    ((LWLogWriter)LWLog.logArr[i]).checkDate("default");

        }
        catch(Exception e)
        {
            System.err.println(LWLogUtils.toDefaultLogForm("LWLogTimer", "run", "LAFW_LOG_002", "LLog Timer stop running : " + e.getMessage()));
            e.printStackTrace();
            cancel();
        }
    }
}
