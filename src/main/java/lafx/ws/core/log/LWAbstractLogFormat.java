package lafx.ws.core.log;

import javax.servlet.http.HttpServletRequest;

public abstract class LWAbstractLogFormat
{

    public LWAbstractLogFormat()
    {
    }

    public abstract String prefix();

    public abstract String postfix();

    /**
     * Returns prefix() immediately followed by the bracketed object info, e.g. a prefix of "TX1 "
     * and a null object give "TX1 [null] ".
     */
    public String prefix(Object p_theObject)
    {
        return (new StringBuffer(String.valueOf(String.valueOf(prefix())))).append(getObjectInfo(p_theObject)).toString();
    }

    /**
     * The result is always wrapped as "[...] " with one trailing space, so it can be followed
     * directly by the message text. A null object yields "[null] ".
     */
    public static String getObjectInfo(Object p_theObject)
    {
        int i = 0;
        StringBuffer s = new StringBuffer();
        s.append('[');
        if(p_theObject == null)
        {
            s.append("null");
        } else
        if(p_theObject instanceof HttpServletRequest)
        {
            HttpServletRequest req = (HttpServletRequest)p_theObject;
            String user = req.getRemoteUser();
            if(user != null)
                s.append((new StringBuffer(String.valueOf(String.valueOf(user)))).append(",").toString());
            s.append(req.getRemoteAddr());
            s.append((new StringBuffer(String.valueOf(String.valueOf(",")))).append(String.valueOf(req.getHeader("User-Agent"))).toString());
            s.append((new StringBuffer(String.valueOf(String.valueOf(",")))).append(String.valueOf(req.getServerPort())).append(String.valueOf(req.getServletPath())).toString());
        } else
        {
            String className = p_theObject.getClass().getName();
            String simpleClassName = null;
            // Keeps the text after the last dot, so "java.lang.String" becomes "String:" plus the
            // hash code.
            if((i = className.lastIndexOf('.')) == -1)
                simpleClassName = className;
            else
                simpleClassName = className.substring(i + 1);
            s.append(simpleClassName);
            s.append((new StringBuffer(String.valueOf(':'))).append(p_theObject.hashCode()).toString());
        }
        s.append("] ");
        return s.toString();
    }
}
