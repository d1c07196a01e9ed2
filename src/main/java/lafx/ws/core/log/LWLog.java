package lafx.ws.core.log;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.io.LWNullPrintWriter;
import lafx.ws.core.io.LWTeePrintWriter;

/**
 * Holds one writer per level. The indexes 0 to 5 of logArr, TRACE_FLAG and LOG_FILE_EXT must stay
 * in the same order as the level constants.
 */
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
    static final String TRACE_FLAG[] = {
        "/configuration/lafw/log/tracelevel/laf", "/configuration/lafw/log/tracelevel/sys", "/configuration/lafw/log/tracelevel/err", "/configuration/lafw/log/tracelevel/warn", "/configuration/lafw/log/tracelevel/info", "/configuration/lafw/log/tracelevel/debug"
    };
    static final String LOG_FILE_EXT[] = {
        "lafj", "sys", "err", "warn", "info", "debug"
    };
    /**
     * The length must equal LOG_COUNT; init and LWLogTimer walk all six slots.
     */
    static LWLogPrintWriter logArr[] = new LWLogPrintWriter[6];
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
     * Never returns null. A missing key, an unloadable class, a class that is not an
     * LWAbstractLogFormat, or one without a usable no-argument constructor all fall back to
     * LWLogFormat.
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
            System.out.println(LWLogUtils.toDefaultLogForm("LWLog", "getLogFormat", "LAFW_LOG_001", (new StringBuffer(String.valueOf(String.valueOf("LWLogFormat initialization fail : ")))).append(e.getMessage()).toString()));
            System.out.println("LWLogFormat is reinitialized with LWLogFormat");
        }
        return logFormat;
    }

    /**
     * Rebuilds every writer from configuration. Exceptions are printed, not thrown. If one escapes
     * mid-loop, logArr may hold a mix of new and old writers while the public fields still point
     * to the old set.
     */
    private static void init()
    {
        try
        {
            LWConfiguration configuration = LWConfiguration.getInstance();
            boolean autoflush = configuration.getBoolean("/configuration/lafw/log/autoflush", false);
            format = getLogFormat();
            String writer = "";
            for(int i = 0; i < 6; i++)
            {
                System.out.println((new StringBuffer(String.valueOf(String.valueOf(TRACE_FLAG[i])))).append(" = ").append(configuration.getBoolean(TRACE_FLAG[i], false)).toString());
                writer = configuration.getString((new StringBuffer(String.valueOf("/configuration/lafw/log/writer/"))).append(LOG_FILE_EXT[i]).toString(), "");
                switch(i)
                {
                // Levels 0 to 2 go to System.err. "console" means console only and "file" means
                // file only. Any other value, including an empty one, writes to both. A disabled
                // level gets a LWNullPrintWriter instead of null.
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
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

                // Levels 3 and 4 go to System.out. "both" tees to the file, and any other value,
                // including empty or "file", means file only.
                case 3: // '\003'
                case 4: // '\004'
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

                // Debug uses System.out, and like levels 0 to 2 it defaults to both console and
                // file.
                case 5: // '\005'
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

            // The public fields are swapped only after all six writers are built.
            lafj = logArr[0];
            sys = logArr[1];
            err = logArr[2];
            warn = logArr[3];
            info = logArr[4];
            debug = logArr[5];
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
            System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "init", "LAFW_LOG_001", (new StringBuffer(String.valueOf(String.valueOf("LWLog initialization fail : ")))).append(e.getMessage()).toString()));
            e.printStackTrace();
        }
    }

    // Rebuilds the log writers when the configuration changes.
    public void update(Observable o, Object obj)
    {
        // Only one LWLog instance exists (created in the static block), so configuration updates
        // are serialized against each other.
        synchronized(this)
        {
            init();
        }
    }

    /**
     * The first build happens at class load, before the observer is registered. Since init catches
     * its own failures, this catch mainly covers the registration.
     */
    static 
    {
        try
        {
            System.out.println("LWLog: static block");
            init();
            LWConfiguration.getInstance().addObserver(new LWLog());
        }
        catch(Exception e)
        {
            System.err.println(LWLogUtils.toDefaultLogForm("LWLog", "static block", (new StringBuffer(String.valueOf(String.valueOf("LWLogFormat initialization fail : ")))).append(e.getMessage()).toString()));
            e.printStackTrace();
        }
    }
}
