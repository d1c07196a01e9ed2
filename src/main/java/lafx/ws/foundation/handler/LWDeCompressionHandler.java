/*
 * Unpacks a compressed attachment from an incoming SOAP request into a folder set by
 * configuration. Every config lookup goes under HANDLER_ROOT, which init computes from the
 * "service" handler property and getDeCompressionDirectory recomputes before each request.
 * handleRequest builds the target folder in a fixed order: base directory, then an optional domain
 * subfolder, then an optional date subfolder. It then saves the attachment there through
 * LWAttachUtils, extracts it with LZip into that same folder, and deletes the archive.
 * getDomainValue relies on HANDLER_ROOT, so it must run after getDeCompressionDirectory, as it
 * does in handleRequest.
 */
package lafx.ws.foundation.handler;

import java.io.File;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.log.LWLog;
import lafx.ws.core.log.LWLogUtils;
import lafx.ws.foundation.attachment.LWAttachUtils;
import lafx.ws.support.time.LWDate;
import lafx.ws.support.xml.LWSoap;
import lafx.ws.support.zip.LZip;

public class LWDeCompressionHandler extends LWHandler {

  private HandlerInfo info = null;
  private String serviceName = null;

  private static final String SPEC_PATH = "/configuration/lafw/services/service";
  private static final String HANDLER_NAME = "decompression-handler";
  private static final String HANDLER_PREFIX = "/configuration/lafw/handler/decompression-handler";
  private static final String DECOMPRESSION_DIRECTORY = "decompression-directory";
  private static final String DOMAIN = "domain";
  private static final String DOMAIN_KEY = "domain-key";
  private static final String DOMAIN_VALUE = "domain-value";
  private static final String DATE_CATEGORY_ENABLED = "date-category-enabled";

  /**
   * Per-instance config keys that setHandlerSpec and setHandlerRoot overwrite; they start empty
   * until init runs.
   */
  private String HANDLER_SPEC = "";
  private String HANDLER_ROOT = "";

  public LWDeCompressionHandler() {
  }

  public void init(HandlerInfo hi) {

    super.init(hi);
    info = hi;

    try {
      // The "service" entry comes from the HandlerInfo properties, which LWHandlerRegistry fills
      // with the service's local name.
      serviceName = (String) info.getHandlerConfig().get("service");

      if (serviceName == null || serviceName.trim().equals("")) {
        // Service name is not found.
        throw new LWException("LAFW_ACH_001", "ServiceName is not found.");
      }

      // Resolving the root here makes a config failure surface at init, wrapped in a
      // JAXRPCException, rather than on the first request.
      setHandlerRoot();

    } catch (Exception e) {
      // Handler Initialization Failed
      LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init", "LAFW_ASH_002",
          e.getMessage()));
      throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "init", "LAFW_ASH_002",
          e.getMessage()), e);
    }
  }

  public boolean handleRequest(MessageContext ctx) {

    try {
      SOAPMessage sm = ((SOAPMessageContext) ctx).getMessage();

      /*
       * decompression directory
       */
      String decompressionDirectory = getDeCompressionDirectory();

      /*
       * date category enabled/disabled
       */
      boolean dateCategoryEnabled = getDateCategoryEnabled();

      /*
       * domain key/value
       */
      String domainValue = getDomainValue(sm);

      // A null or empty domain value, meaning no matching body element or no configured mapping,
      // leaves the base directory unchanged.
      if (domainValue != null && "".equals(domainValue) == false) {

        decompressionDirectory = decompressionDirectory + "/" + domainValue;

        // mkdir creates only this one level, so the base directory must already exist; if the
        // folder exists the call returns false and the folder is reused.
        File dr = new File(decompressionDirectory);
        dr.mkdir();
      }

      // The date folder always nests inside the domain folder when both options apply.
      if (dateCategoryEnabled) {
        decompressionDirectory = decompressionDirectory + "/" + LWDate.getDate();

        File dr = new File(decompressionDirectory);
        dr.mkdir();
      }

      /*
       * save attachment
       */
      String fileName = LWAttachUtils.saveAttachments(sm, decompressionDirectory);

      /*
       * extract file
       */
      if (fileName != null) {
        // A null name from saveAttachments skips extraction entirely; otherwise the archive is
        // unpacked beside itself and then removed.
        File source = new File(decompressionDirectory + "/" + fileName);
        File target = new File(decompressionDirectory);
        LZip.extract(source, target);

        // delete
        source.delete();

      }

      // Returning true lets the handler chain continue to the next handler.
      return true;

    } catch (Exception e) {
      LWLog.lafj.println(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest", "LAFW_ASH_003",
          e.getMessage()));
      throw new JAXRPCException(LWLogUtils.toDefaultLogForm("LWAttachmentProviderHandler", "handleRequest",
          "LAFW_ASH_003", e.getMessage()), e);
    }
  }

  private String getDeCompressionDirectory() throws LWException {

    String path = null;

    try {

      LWConfiguration config = LWConfiguration.getInstance();

      // Recomputes HANDLER_ROOT from the current configuration, so the other getters called later
      // in the same request see the refreshed root.
      setHandlerRoot();

      path = config.getString(HANDLER_ROOT + "/" + DECOMPRESSION_DIRECTORY, "");

      if (path == null || path.trim().equals("")) {
        throw new LWException("LAFW_ACH_011", "There is no compression directory at lafw.xml");
      }

      // A trailing separator is guaranteed here, so the "/" appended in handleRequest follows it
      // directly.
      if (!path.endsWith(File.separator)) {
        path += File.separator;
      }

      return path;

    } catch (LWConfigurationException ce) {
      throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + ce.getMessage(), ce);
    }
  }

  private String getDomainKey() throws LWException {
    String key = null;

    try {
      LWConfiguration config = LWConfiguration.getInstance();

      // An unset key yields an empty string; the key is trimmed and upper-cased before it is used
      // as an element name in the SOAP body.
      key = config.getString(HANDLER_ROOT + "/" + DOMAIN + "/" + DOMAIN_KEY, "").trim().toUpperCase();

      return key;
    } catch (LWConfigurationException ce) {
      throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + ce.getMessage(), ce);
    }
  }

  private String getDomainValue(SOAPMessage msg) throws LWException {
    String key = null;
    String value = null;
    String domainValue = null;

    try {
      key = getDomainKey();
      SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
      SOAPBody body = envelope.getBody();

      SOAPElement element = LWSoap.findFirstElementsByName(body, key);

      // When the body has no element with the key's name, the empty result means no domain
      // subfolder is created.
      if (element == null) {
        return "";
      }

      value = element.getValue();

      LWConfiguration config = LWConfiguration.getInstance();

      // The element's text selects an entry by name: a value "kr" reads HANDLER_ROOT +
      // "/domain/domain-value<kr>". A missing entry returns "", which disables the domain folder.
      domainValue = config.getString(HANDLER_ROOT + "/" + DOMAIN + "/" + DOMAIN_VALUE + "<" + value + ">", "").trim()
          .toUpperCase();

      return domainValue;

    } catch (Exception e) {
      throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + e.getMessage(), e);
    }
  }

  private boolean getDateCategoryEnabled() throws LWException {
    boolean dateCategoryEnabled = false;

    try {
      LWConfiguration config = LWConfiguration.getInstance();
      // Defaults to false, so no date folder is made unless the option is configured.
      dateCategoryEnabled = config.getBoolean(HANDLER_ROOT + "/" + DATE_CATEGORY_ENABLED, false);

    } catch (LWConfigurationException ce) {
      throw new LWException("LAFW_ACH_008", "To get save-directory failed: " + ce.getMessage(), ce);
    }

    return dateCategoryEnabled;
  }

  private void setHandlerRoot() throws LWException {
    setHandlerSpec();
    // For example, with HANDLER_SPEC "default" the root becomes
    // "/configuration/lafw/handler/decompression-handler<default>".
    HANDLER_ROOT = HANDLER_PREFIX + "<" + HANDLER_SPEC + ">";
  }

  private void setHandlerSpec() throws LWException {

    String key = SPEC_PATH + "<" + serviceName + ">/" + HANDLER_NAME;

    // When the service has no entry naming its decompression-handler spec, the shared "default"
    // spec is used.
    HANDLER_SPEC = LWConfiguration.getInstance().getString(key, "default");

  }
}
