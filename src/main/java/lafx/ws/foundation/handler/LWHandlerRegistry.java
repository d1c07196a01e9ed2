package lafx.ws.foundation.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import lafx.ws.foundation.attachment.LWFileInfo;

public class LWHandlerRegistry {

  private HandlerRegistry registry;
  private String serviceName;
  private Service service;

  List handlerList = new ArrayList();

  static Class logHandlerClass;
  static Class faultHandlerClass;
  static Class attachmentConsumerHandlerClass;
  static Class compressionHandlerClass;
  static Class securityEncryptionHandlerClass;
  static Class securityDecryptionHandlerClass;

  public LWHandlerRegistry(Service service) {
    this.service = service;
    serviceName = this.service.getServiceName().getLocalPart();
    registry = this.service.getHandlerRegistry();
  }

  public void addLogHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList.add(new HandlerInfo((logHandlerClass == null) ? (logHandlerClass = loadClass("lafx.ws.foundation.handler.LWLogHandler"))
        : logHandlerClass, properties, null));
  }

  public void addFaultHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo((faultHandlerClass == null) ? (faultHandlerClass = loadClass("lafx.ws.foundation.handler.LWFaultHandler"))
            : faultHandlerClass, properties, null));
  }

  public void addConsumerAttachmentHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(attachmentConsumerHandlerClass == null ? (attachmentConsumerHandlerClass = loadClass("lafx.ws.foundation.handler.LWAttachmentConsumerHandler"))
            : attachmentConsumerHandlerClass, properties, null));
  }

  public void addConsumerAttachmentHandler(LWFileInfo fileInfo) {

    Map properties = new HashMap();
    properties.put("service", serviceName);
    properties.put("fileInfo", fileInfo);

    handlerList
        .add(new HandlerInfo(attachmentConsumerHandlerClass == null ? (attachmentConsumerHandlerClass = loadClass("lafx.ws.foundation.handler.LWAttachmentConsumerHandler"))
            : attachmentConsumerHandlerClass, properties, null));
  }

  public void addConsumerAttachmentHandler(LWFileInfo[] fileInfos) {

    Map properties = new HashMap();
    properties.put("service", serviceName);
    properties.put("fileInfo", fileInfos);

    handlerList
        .add(new HandlerInfo(attachmentConsumerHandlerClass == null ? (attachmentConsumerHandlerClass = loadClass("lafx.ws.foundation.handler.LWAttachmentConsumerHandler"))
            : attachmentConsumerHandlerClass, properties, null));
  }

  public void addCompressionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo((compressionHandlerClass == null) ? (compressionHandlerClass = loadClass("lafx.ws.foundation.handler.LWCompressionHandler"))
            : compressionHandlerClass, properties, null));
  }

  public void addSecurityEncryptionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo((securityEncryptionHandlerClass == null) ? (securityEncryptionHandlerClass = loadClass("lafx.ws.foundation.handler.LWSecurityEncryptionHandler"))
            : securityEncryptionHandlerClass, properties, null));

  }

  public void addSecurityDecryptionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo((securityDecryptionHandlerClass == null) ? (securityDecryptionHandlerClass = loadClass("lafx.ws.foundation.handler.LWSecurityDecryptionHandler"))
            : securityDecryptionHandlerClass, properties, null));

  }

  /**
   * Sets HandlerChain.
   * 
   * note : PortName is created automatically by {serviceName}Port, so be
   * careful to create PortName when it is created client stubs with wsdl (ex.
   * wscompile, wsimport)
   * 
   * @throws Exception
   *           Register HandlerChain error
   */
  public void setHandlerChain() throws Exception {
    setHandlerChain(serviceName + "Port");
  }

  /**
   * Sets HandlerChain.
   * 
   * @param portName
   *          Name of portName that will be registered Handler
   * @throws Exception
   *           Register HandlerChain error
   */
  public void setHandlerChain(String portName) throws Exception {
    QName qname = new QName(service.getServiceName().getNamespaceURI(), portName);
    registry.setHandlerChain(qname, handlerList);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
