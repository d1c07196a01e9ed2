/*
 * Builds an ordered handler chain for one JAX-RPC Service and registers it on a port. Each add
 * method appends a HandlerInfo that carries the service's local name under "service", which the
 * handlers read in init. The chain order is the order of the add calls. setHandlerChain must come
 * after the adds, since it registers the list as it stands at that moment.
 */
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

  /**
   * The handler order in this list is the order in which the chain runs; entries are appended and
   * never removed.
   */
  List handlerList = new ArrayList();

  public LWHandlerRegistry(Service service) {
    this.service = service;
    // Only the local part is stored, so services that differ only by namespace share the same
    // "service" value.
    serviceName = this.service.getServiceName().getLocalPart();
    registry = this.service.getHandlerRegistry();
  }

  public void addLogHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList.add(new HandlerInfo(LWLogHandler.class, properties, null));
  }

  public void addFaultHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(LWFaultHandler.class, properties, null));
  }

  public void addConsumerAttachmentHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(LWAttachmentConsumerHandler.class, properties, null));
  }

  public void addConsumerAttachmentHandler(LWFileInfo fileInfo) {

    Map properties = new HashMap();
    properties.put("service", serviceName);
    // The "fileInfo" key holds a single LWFileInfo here, but an LWFileInfo array in the overload
    // below.
    properties.put("fileInfo", fileInfo);

    handlerList
        .add(new HandlerInfo(LWAttachmentConsumerHandler.class, properties, null));
  }

  public void addConsumerAttachmentHandler(LWFileInfo[] fileInfos) {

    Map properties = new HashMap();
    properties.put("service", serviceName);
    properties.put("fileInfo", fileInfos);

    handlerList
        .add(new HandlerInfo(LWAttachmentConsumerHandler.class, properties, null));
  }

  public void addCompressionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(LWCompressionHandler.class, properties, null));
  }

  public void addSecurityEncryptionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(LWSecurityEncryptionHandler.class, properties, null));

  }

  public void addSecurityDecryptionHandler() {
    Map properties = new HashMap();
    properties.put("service", serviceName);

    handlerList
        .add(new HandlerInfo(LWSecurityDecryptionHandler.class, properties, null));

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
    // A service named "Order" registers on port "OrderPort".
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
    // The port QName takes its namespace from the service name, so the port must be declared in
    // that same namespace.
    QName qname = new QName(service.getServiceName().getNamespaceURI(), portName);
    registry.setHandlerChain(qname, handlerList);
  }

}
