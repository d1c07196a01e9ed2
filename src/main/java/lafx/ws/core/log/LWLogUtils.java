package lafx.ws.core.log;

public class LWLogUtils
{

    public LWLogUtils()
    {
    }

    /**
     * Builds "[code]" followed by an ideographic space (U+3000), then "cls-method ▶ message", e.g.
     * "[LAFW_LOG_001]" then "LWLog-init ▶ text".
     */
    public static String toDefaultLogForm(String clsName, String methodName, String code, String message)
    {
        return (new StringBuffer("[")).append(code).append("]\u3000").append(clsName).append("-").append(methodName).append(" \u25B6 ").append(message).toString();
    }

    /**
     * With no code, the output starts with "[]".
     */
    public static String toDefaultLogForm(String clsName, String methodName, String message)
    {
        return toDefaultLogForm(clsName, methodName, "", message);
    }
}
