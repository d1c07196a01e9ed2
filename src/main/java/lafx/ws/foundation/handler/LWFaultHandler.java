/*
 * Rewrites SOAP faults before they leave, under a mode read from the fault-handler configuration
 * selected per service. In ALL mode the fault detail is kept; in MSG_ONLY mode it is detached. In
 * both modes the fault string is replaced by the text between LWSvcException's message tags, or by
 * the configured default message if no tagged text is found. Any other mode, including a missing
 * one, makes handleFault throw. The config root is set in init from the "service" handler
 * property, so init must run before handleFault.
 */
package lafx.ws.foundation.handler;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.exception.LWSvcException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;

public class LWFaultHandler extends LWHandler {

  private HandlerInfo info = null;
  private String serviceName;
  private static String FLT_MSG_ALL = "ALL";
  private static final String FLT_MSG_ONLY = "MSG_ONLY";

  private static final String SPEC_PATH = "/configuration/lafw/services/service";
  private static final String HANDLER_NAME = "fault-handler";
  private static final String HANDLER_PREFIX = "/configuration/lafw/handler/fault-handler";
  private static final String TRACE_MODE = "mode";
  private static final String DEFAULT_MESSAGE = "default-message";

  private String HANDLER_SPEC = "";
  private String HANDLER_ROOT = "";

  public void init(HandlerInfo hi) {
    try {

      super.init(hi);
      info = hi;
      serviceName = (String) info.getHandlerConfig().get("service");

      if (serviceName == null || serviceName.equals("")) {
        throw new LWException("LAFW_FHD_001", "ServiceName is not found.");
      }

      setHandlerRoot();

    } catch (Exception e) {
      LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWFaultHandler", "init", "LAFW_FHD_002", e.getMessage()));
      throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWFaultHandler", "init", "LAFW_FHD_002", e.getMessage()),
          e);
    }
  }

  public boolean handleFault(MessageContext messageContext) {
    SOAPMessageContext msgContext = (SOAPMessageContext) messageContext;
    SOAPMessage message = msgContext.getMessage();
    SOAPPart sp = message.getSOAPPart();

    try {
      String traceMode = getFaultMode();

      // getFaultMode already upper-cases the value, so "msg_only" in the configuration matches as
      // well.
      if (traceMode.equalsIgnoreCase(FLT_MSG_ALL) || traceMode.equalsIgnoreCase(FLT_MSG_ONLY)) {

        SOAPEnvelope envelope = sp.getEnvelope();
        SOAPBody body = envelope.getBody();
        // If the body carries no fault, sfault is null and the next calls throw, which ends in the
        // catch below.
        SOAPFault sfault = body.getFault();

        if (traceMode.equalsIgnoreCase(FLT_MSG_ONLY)) {
          deleteFaultDetail(sfault);
        }

        // If the fault string carries no tagged section, the configured default message, or ""
        // when none is set, replaces the whole string.
        String realMsg = getFaultMessage(sfault.getFaultString());

        if (realMsg == null) {
          realMsg = getFaultDefaultString();
        }

        sfault.setFaultString(realMsg);

      } else {
        // This exception is caught by the catch below, logged, and wrapped again in a new
        // JAXRPCException.
        throw new JAXRPCException(LWLogUtils.toDefaultLogForm("FaultHandler", "handleFault", "LAFW_FHD_004",
            "No FaultTraceLevel or invalid FaultTraceLevel"));
      }
      return true;

    } catch (Exception e) {

      LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWFaultHandler", "handleFault", "LAFW_FHD_004", e.getMessage()));

      throw new JAXRPCException(LWLogUtils.toDefaultLogForm("FaultHandler", "handleFault", "LAFW_FHD_004", e
          .getMessage()), e);

    }
  }

  private String getFaultDefaultString() throws Exception {
    LWConfiguration conf = LWConfiguration.getInstance();
    return conf.getString(HANDLER_ROOT + "/" + DEFAULT_MESSAGE, "");
  }

  private String getFaultMode() throws Exception {
    LWConfiguration conf = LWConfiguration.getInstance();

    // A missing mode gives "", which matches neither mode and so leads to the else branch.
    return conf.getString(HANDLER_ROOT + "/" + TRACE_MODE, "").toUpperCase();

  }

  // Remove SOAP Fault Detail
  private void deleteFaultDetail(SOAPFault fault) {
    Detail detail = fault.getDetail();

    if (detail != null) {
      detail.detachNode();
    }
  }

  private String getFaultMessage(String faultString) {
    return getRealMessage(faultString, LWSvcException.getMSG_TAG_HEADER(), LWSvcException.getMSG_TAG_FOOTER());
  }

  private String getRealMessage(String string, String tagHeader, String tagFooter) {

    if ((string == null) || (tagHeader == null) || (tagFooter == null))
      return null;

    int offset = string.indexOf(tagHeader);
    // The footer search starts after the header, so a footer that appears before the header is
    // ignored.
    int len = string.indexOf(tagFooter, offset + tagHeader.length());
    if ((offset == -1) || (len == -1))
      return null;
    // With header "[[" and footer "]]", the string "err [[Bad id]] x" gives offset 4 and len 12,
    // and returns substring(6, 12), which is "Bad id".
    return string.substring(offset + tagHeader.length(), len);

  }

  private void setHandlerRoot() throws LWException {
    setHandlerSpec();
    HANDLER_ROOT = HANDLER_PREFIX + "<" + HANDLER_SPEC + ">";
  }

  private void setHandlerSpec() throws LWException {

    String key = SPEC_PATH + "<" + serviceName + ">/" + HANDLER_NAME;

    // When the service names no fault-handler spec, the "default" spec is used.
    HANDLER_SPEC = LWConfiguration.getInstance().getString(key, "default");

  }

}
