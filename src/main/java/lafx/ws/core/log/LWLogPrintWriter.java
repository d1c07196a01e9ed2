/*
 * Extends PrintWriter with print and println overloads that take a leading prefix argument. Each
 * such overload ignores the prefix and writes the value through the inherited method. The one
 * exception is println(prefix, infoObj, String), which first writes getObjectInfo's bracketed
 * description on the same line. The constructors pass autoFlush on to PrintWriter, which then
 * flushes on each println. LWLog types all its channels as this class, so the console, file, tee
 * and null writers it stores are all subclasses of it.
 */
package lafx.ws.core.log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class LWLogPrintWriter extends PrintWriter
{

    public LWLogPrintWriter(Writer out)
    {
        super(out);
    }

    public LWLogPrintWriter(Writer out, boolean autoFlush)
    {
        super(out, autoFlush);
    }

    public LWLogPrintWriter(OutputStream out)
    {
        super(out);
    }

    public LWLogPrintWriter(OutputStream out, boolean autoFlush)
    {
        super(out, autoFlush);
    }

    /**
     * The prefix argument is never written, so its value has no effect on the output.
     */
    public void println(String prefix, char x[])
    {
        super.println(x);
    }

    public void print(String prefix, char x[])
    {
        super.print(x);
    }

    public void println(String prefix, char x)
    {
        super.println(x);
    }

    public void print(String prefix, char x)
    {
        super.print(x);
    }

    public void println(String prefix, double x)
    {
        super.println(x);
    }

    public void print(String prefix, double x)
    {
        super.print(x);
    }

    public void println(String prefix, float x)
    {
        super.println(x);
    }

    public void print(String prefix, float x)
    {
        super.print(x);
    }

    public void println(String prefix, int x)
    {
        super.println(x);
    }

    public void print(String prefix, int x)
    {
        super.print(x);
    }

    public void println(String prefix, long x)
    {
        super.println(x);
    }

    public void print(String prefix, long x)
    {
        super.print(x);
    }

    public void println(String prefix, Object x)
    {
        super.println(x);
    }

    public void print(String prefix, Object x)
    {
        super.print(x);
    }

    /**
     * With a null infoObj the line reads "[null] " and then the message.
     */
    public void println(String prefix, Object infoObj, String x)
    {
        super.print(LWLogFormat.getObjectInfo(infoObj));
        super.println(x);
    }

    public void println(String prefix, String x)
    {
        super.println(x);
    }

    public void print(String prefix, String x)
    {
        super.print(x);
    }

    public void println(String prefix, boolean x)
    {
        super.println(x);
    }

    public void print(String prefix, boolean x)
    {
        super.print(x);
    }
}
