/*
 * Appends one log level's lines to a daily UTF-8 file named from LWLog.LOG_FILE_EXT[level] and the
 * yyyyMMdd date. Each of the four write and println overrides calls startLine under the writer's
 * lock, so the format's prefix goes out before the first character of each line. println also adds
 * the postfix before the line break and arms the prefix again. checkDate moves output to a new
 * file once the date differs from the one the writer holds.
 */
package lafx.ws.core.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.support.time.LWDate;

/**
 * The log file of one level, e.g. "info_20261216.log" in the folder that
 * /configuration/lafw/log/directory names (laf.home/log when unset). Each line starts with the
 * log format's prefix and ends with its postfix.
 */
public class LWLogWriter extends LWLogPrintWriter
{
    private int level;
    private String date;
    private boolean lineStart = true;

    public LWLogWriter(int level, boolean autoflush) throws IOException, LWConfigurationException
    {
        this(level, autoflush, LWDate.getDate());
    }

    private LWLogWriter(int level, boolean autoflush, String date) throws IOException, LWConfigurationException
    {
        // openFile is static because it must produce the stream before the superclass constructor
        // runs.
        super(openFile(level, date), autoflush);
        this.level = level;
        this.date = date;
    }

    private static Writer openFile(int level, String date) throws IOException, LWConfigurationException
    {
        LWConfiguration configuration = LWConfiguration.getInstance();
        File dir = new File(configuration.getString("/configuration/lafw/log/directory", LWConfiguration.getLafHome() + "/log"));
        dir.mkdirs();
        File file = new File(dir, LWLog.LOG_FILE_EXT[level] + "_" + date + ".log");
        // Opening in append mode keeps what earlier writers of the same day put in the file.
        return new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
    }

    /**
     * Moves to the file of the new date when the date has changed.
     */
    public void checkDate(String spec) throws IOException, LWConfigurationException
    {
        String today = LWDate.getDate();
        synchronized(lock)
        {
            if(!today.equals(date))
            {
                Writer old = out;
                // The new file opens before the old one closes, so if opening fails the writer
                // keeps its old file and date.
                out = openFile(level, today);
                date = today;
                old.close();
            }
        }
    }

    private void startLine()
    {
        if(lineStart)
        {
            lineStart = false;
            String prefix = LWLog.format.prefix();
            super.write(prefix, 0, prefix.length());
        }
    }

    public void write(int c)
    {
        synchronized(lock)
        {
            startLine();
            super.write(c);
        }
    }

    public void write(char[] buf, int off, int len)
    {
        synchronized(lock)
        {
            startLine();
            super.write(buf, off, len);
        }
    }

    public void write(String s, int off, int len)
    {
        synchronized(lock)
        {
            startLine();
            super.write(s, off, len);
        }
    }

    public void println()
    {
        synchronized(lock)
        {
            startLine();
            String postfix = LWLog.format.postfix();
            super.write(postfix, 0, postfix.length());
            super.println();
            // Only after the line break does the next write get a prefix again.
            lineStart = true;
        }
    }
}
