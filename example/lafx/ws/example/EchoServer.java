package lafx.ws.example;

import java.io.File;
import java.net.InetSocketAddress;

import lafx.ws.core.config.LWConfiguration;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The example's server: AxisServlet in Jetty on 127.0.0.1, deploying example/web/WEB-INF/server-config.wsdd.
 * Run from the project folder with -Dlaf.home=. and the port in -Dexample.port (8080 when unset).
 */
public class EchoServer {

	public static Server start(int port) throws Exception {
		LWConfiguration conf = LWConfiguration.getInstance();
		String[] dirs = {"attachment-handler<provider>/receive-directory", "attachment-handler<provider>/send-directory",
				"decompression-handler<default>/decompression-directory"};
		for (int i = 0; i < dirs.length; i++) {
			new File(conf.get("/configuration/lafw/handler/" + dirs[i])).mkdirs();
		}
		// Port 0 makes the system pick a free port, which getPort reads back from the first
		// connector.
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/axis");
		context.setResourceBase(new File("example/web").getAbsolutePath());
		context.addServlet(AxisServlet.class, "/services/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static int getPort(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Integer.parseInt(System.getProperty("example.port", "8080")));
		System.out.println("Axis services at http://127.0.0.1:" + getPort(server) + "/axis/services/");
		// join keeps main blocked until the server stops.
		server.join();
	}
}
