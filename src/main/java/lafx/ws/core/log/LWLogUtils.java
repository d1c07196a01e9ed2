/*
 * Formats internal messages as "[code]", an ideographic space, "class-method", a ▶ marker, then
 * the message.
 */
package lafx.ws.core.log;

public class LWLogUtils
{

    public static String toDefaultLogForm(String clsName, String methodName, String code, String message)
    {
        return "[" + code + "]\u3000" + clsName + "-" + methodName + " \u25B6 " + message;
    }

    public static String toDefaultLogForm(String clsName, String methodName, String message)
    {
        // Passing an empty code yields "[]" at the start.
        return toDefaultLogForm(clsName, methodName, "", message);
    }
}
