/*
 * Builds the bracketed context text that goes in front of log lines. Subclasses supply the plain
 * prefix and postfix, and prefix(Object) appends getObjectInfo's description of a related object.
 * For an HttpServletRequest the description holds the remote user if there is one, then the
 * address, the User-Agent header, and the port joined straight to the servlet path. For any other
 * object it holds the class name without its package, then the hash code.
 */
package lafx.ws.core.log;

import javax.servlet.http.HttpServletRequest;

public abstract class LWAbstractLogFormat
{

    public abstract String prefix();

    public abstract String postfix();

    public String prefix(Object p_theObject)
    {
        return prefix() + getObjectInfo(p_theObject);
    }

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
                s.append(user + ",");
            s.append(req.getRemoteAddr());
            s.append("," + req.getHeader("User-Agent"));
            // No separator sits between port and path, so port 8080 with path "/app" gives
            // "8080/app".
            s.append("," + req.getServerPort() + req.getServletPath());
        } else
        {
            String className = p_theObject.getClass().getName();
            String simpleClassName = null;
            // For "a.b.Foo" the last dot is at index 3, so the name becomes "Foo"; a class in the
            // default package has no dot and keeps its whole name.
            if((i = className.lastIndexOf('.')) == -1)
                simpleClassName = className;
            else
                simpleClassName = className.substring(i + 1);
            s.append(simpleClassName);
            s.append(":" + p_theObject.hashCode());
        }
        // The trailing space keeps the closing bracket apart from the message that follows.
        s.append("] ");
        return s.toString();
    }
}
