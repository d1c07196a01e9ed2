/*
 * Keeps the HandlerInfo given at init so getHeaders can return the headers it declares.
 */
package lafx.ws.foundation.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;

public class LWHandler extends GenericHandler {

  private HandlerInfo handlerInfo;

  public void init(HandlerInfo hc) {
    super.init(hc);
    handlerInfo = hc;
  }

  public QName[] getHeaders() {
    return handlerInfo.getHeaders();
  }

}
