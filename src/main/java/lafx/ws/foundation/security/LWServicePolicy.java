/*
 * Decides whether a request may use a service by matching one of its values against a configured
 * list of sites. The service's allow-policy name, or "default", selects an <allow-policy> entry
 * whose allow-key names the request field to check. That field's value must equal the text of some
 * <site> under an <allow-site> of that policy. The check returns true on a match and otherwise
 * throws LWSvcException; it never returns false.
 */
package lafx.ws.foundation.security;

import laf.support.collection.LData;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.exception.LWSvcException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LWServicePolicy 
{
	public static boolean allowServicePolicy(LData indata) throws LWException
	{
		// Checks against the service named "default".
		return allowServicePolicy("default",indata);
	}
	
	public static boolean allowServicePolicy(String svcName,LData indata) throws LWException
	{
		LWConfiguration config = LWConfiguration.getInstance();
		String policy = config.getString(SPEC_PATH +"<"+svcName+">/allow-policy","");
		
		//설정되지 않으면 default setting으로.
		if("".equals(policy)) policy = "default";
		
		// A missing allow-key is treated as a configuration error rather than as a denial.
		String keyName = config.getString(ALLOW_PATH+"<"+policy+">/allow-key","");
		
		//allow-key가 설정되지 않으면.. 강제로 exception 발생.
		if("".equals(keyName)) throw new LWSvcException("allow-key in lafw.xml is not setting");
		
		NodeList nl1 = config.getNodeList(ALLOW_PATH);
		int l1 = nl1.getLength();
		Node n1;
		NodeList nl2;
		int l2;		
		Node n2;
		NodeList nl3;		
		int l3;
		Node n3;
		
		for(int i=0;i<l1;i++)
		{
			// Every <allow-policy> node is scanned, and one without a name attribute throws. Only
			// nodes whose name equals the resolved policy are searched further.
			n1 = nl1.item(i);
			// lafw.xml에 등록되어 있는 <allow-policy>의 name이 /configuration/lafw/services/service의 
			// allow-policy의 값이로 셋팅 되어있는 값과 같다면...
			if(n1.getAttributes().getNamedItem("name").getNodeValue().equals(policy))
			{		
				nl2 = n1.getChildNodes();
				l2 = nl2.getLength();
				
				for(int j=0;j<l2;j++)
				{
					n2 = nl2.item(j);
					if(n2.getNodeName().equals("allow-site"))
					{
						nl3 = n2.getChildNodes();
						l3	= nl3.getLength();
						for(int k=0;k<l3;k++)
						{
							n3 = nl3.item(k);
							// The comparison is exact, with no trimming. With allow-key "clientId"
							// and a request value "A01", <site>A01</site> matches but <site> A01
							// </site> does not. An empty <site/> has no first child and throws.
							if(n3.getNodeName().equals("site") && n3.getFirstChild().getNodeValue().equals(indata.getString(keyName)))
							{								
								return true;
							}
						}
					}
				}
			}
		}
		
		throw new LWSvcException("This Request is not permitted. After registeration, you can access this service  ");
	}

	/**
	 * These are compile-time constant strings, so declaring them after the methods does not affect
	 * their use above.
	 */
	private static final String CONF_PATH 	= "/configuration";
	private static final String LAFW_PATH	= CONF_PATH + "/lafw";
	private static final String SPEC_PATH 	= LAFW_PATH + "/services/service";	
	private static final String ALLOW_PATH	= LAFW_PATH + "/allow-policy";	
	
}
