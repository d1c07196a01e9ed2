/*
 * Holds six static log channels (lafj, sys, err, warn, info, debug) built from configuration, and
 * rebuilds them when the configuration notifies its observers. The static initializer runs init
 * once when the class loads, then registers an instance as observer so that update runs init
 * again. init loads the format class, then for each level picks a console writer, a file writer, a
 * tee of both, or a null writer. It copies the array slots into the public fields and starts a
 * single daemon timer that runs LWLogTimer over logArr.
 */
package lafx.ws.core.log;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.io.LWNullPrintWriter;
import lafx.ws.core.io.LWTeePrintWriter;

public class LWLog
    implements Observer
{

    static final int LAF = 0;
    static final int SYS = 1;
    static final int ERR = 2;
    static final int WARN = 3;
    static final int INFO = 4;
    static final int DEBUG = 5;
    static final int LOG_COUNT = 6;
    /**
     * Index i in TRACE_FLAG and LOG_FILE_EXT matches the level constants above; the extension also
     * completes the writer key, e.g. index 3 reads "/configuration/lafw/log/writer/warn".
     */
    static final String TRACE_FLAG[] = {
        "/configuration/lafw/log/tracelevel/laf", "/configuration/lafw/log/tracelevel/sys", "/configuration/lafw/log/tracelevel/err", "/configuration/lafw/log/tracelevel/warn", "/configuration/lafw/log/tracelevel/info", "/configuration/lafw/log/tracelevel/debug"
    };
    static final String LOG_FILE_EXT[] = {
        "lafj", "sys", "err", "warn", "info", "debug"
    };
    /**
     * LWLogTimer reads this array directly, so its slots must stay in level order; init overwrites
     * each slot in place.
     */
    static LWLogPrintWriter logArr[] = new LWLogPrintWriter[LOG_COUNT];
    public static LWLogPrintWriter lafj;
    public static LWLogPrintWriter sys;
    public static LWLogPrintWriter err;
    public static LWLogPrintWriter warn;
    public static LWLogPrintWriter info;
    public static LWLogPrintWriter debug;
    static LWAbstractLogFormat format;
    static Timer timer;

    private LWLog()
    {
    }

    /**
     * Any failure (missing key, unknown class, wrong type, no usable no-argument constructor)
     * lands in the catch and falls back to LWLogFormat, so a format is always returned.
     */
    private static LWAbstractLogFormat getLogFormat()
    {
        LWAbstractLogFormat logFormat = null;
        try
        {
            LWConfiguration configuration = LWConfiguration.getInstance();
            String className = configuration.get("/configuration/lafw/log/format");
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class clazz = loader.loadClass(className);
            logFormat = (LWAbstractLogFormat)clazz.newInstance();
        }
        catch(Exception e)
        {
            logFormat = new LWLogFormat();
            System.out.println(LWLogUtils.toDefaultLogForm("LWLog", "getLogFormat", "LAFW_LOG_001", "LWLogFormat initialization fail : " + e.getMessage()));
            System.out.println("LWLogFormat is reinitialized with LWLogFormat");
        }
        return logFormat;
    }

    private static void init()
    {
        try
        {
            LWConfiguration configuration = LWConfiguration.getInstance();
            boolean autoflush = configuration.getBoolean("/configuration/lafw/log/autoflush", false);
            format = getLogFormat();
            String writer = "";
            for(int i = 0; i < LOG_COUNT; i++)
            {
                // Prints each flag's value on every init, including every rebuild triggered by a
                // configuration change.
                System.out.println(TRACE_FLAG[i] + " = " + configuration.getBoolean(TRACE_FLAG[i], false));
                writer = configuration.getString("/configuration/lafw/log/writer/" + LOG_FILE_EXT[i], "");
                // Each group handles an unmatched writer value, including the empty default,
                // differently. laf, sys and err then tee System.err with a file, warn and info
                // write to file only and tee only for "both", and debug tees System.out with a
                // file.
                switch(i)
                {
                case LAF:
                case SYS:
                case ERR:
                    // With the trace flag off or missing, the slot gets a null writer, so callers
                    // can log without checking for null.
                    if(configuration.getBoolean(TRACE_FLAG[i], false))
                        if(writer.toLowerCase().equals("console"))
                            logArr[i] = new LWLogPrintWriter(System.err, true);
                        else
                        if(writer.toLowerCase().equals("file"))
                            logArr[i] = new LWLogWriter(i, autoflush);
                        else
                            logArr[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.err, true), new LWLogWriter(i, autoflush));
                    else
                        logArr[i] = new LWNullPrintWriter();
                    break;

                case WARN:
                case INFO:
                    if(configuration.getBoolean(TRACE_FLAG[i], false))
                        if(writer.toLowerCase().equals("console"))
                            logArr[i] = new LWLogPrintWriter(System.out, true);
                        else
                        if(writer.toLowerCase().equals("both"))
                            logArr[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.out, true), new LWLogWriter(i, autoflush));
                        else
                            logArr[i] = new LWLogWriter(i, autoflush);
                    else
                        logArr[i] = new LWNullPrintWriter();
                    break;

                case DEBUG:
                    if(configuration.getBoolean(TRACE_FLAG[i], false))
                        if(writer.toLowerCase().equals("console"))
                            logArr[i] = new LWLogPrintWriter(System.out, true);
                        else
                        if(writer.toLowerCase().equals("file"))
                            logArr[i] = new LWLogWriter(i, autoflush);
                        else
                            logArr[i] = new LWTeePrintWriter(new LWLogPrintWriter(System.out, true), new LWLogWriter(i, autoflush));
                    else
                        logArr[i] = new LWNullPrintWriter();
                    break;
                }
            }

            // The public fields are set only after the whole array is built; a caller holding an
            // earlier reference keeps writing to the old writer.
            lafj = logArr[LAF];
            sys = logArr[SYS];
            err = logArr[ERR];
            warn = logArr[WARN];
            info = logArr[INFO];
            debug = logArr[DEBUG];
            // The file writers check once a minute whether the date has changed.
            if(timer == null)
            {
                timer = new Timer(true);
                timer.schedule(new LWLogTimer(), 60000L, 60000L);
            }
            System.out.println("LWLog: initialize success");
        }
        catch(Exception e)
        {
            System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "init", "LAFW_LOG_001", "LWLog initialization fail : " + e.getMessage()));
            e.printStackTrace();
        }
    }

    // Rebuilds the log writers when the configuration changes.
    public void update(Observable o, Object obj)
    {
        // Holding the lock on this instance makes overlapping notifications to it run init one at
        // a time.
        synchronized(this)
        {
            init();
        }
    }

    static 
    {
        try
        {
            System.out.println("LWLog: static block");
            init();
            // The observer is registered only after the first init, so changes that arrive later
            // cause a rebuild.
            LWConfiguration.getInstance().addObserver(new LWLog());
        }
        catch(Exception e)
        {
            System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "static block", "LWLogFormat initialization fail : " + e.getMessage()));
            e.printStackTrace();
        }
    }
}
