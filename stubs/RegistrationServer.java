// Stand-in for the registration (licence) server, which can't be had here. It refuses every
// request with HTTP 403, so no device counts as registered. Start: java stubs/RegistrationServer.java
// It listens on the port that src/main/res/values/strings.xml (register_url) names.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class RegistrationServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18321), 0);
		server.createContext("/", exchange -> {
			System.out.println("拒绝：" + exchange.getRequestURI());
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
	}
}
