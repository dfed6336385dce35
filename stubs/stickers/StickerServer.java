/*
 * Stand-in for the sticker server behind https://stickers.example, which cannot be had here. It
 * serves the files of a folder over https, a request for /a/b.png answered with FOLDER/a/b.png,
 * and answers 404 for a file it does not have. Its certificate, for stickers.example, is in
 * stubs/stickers.p12 (password "stickers"), the key store named by javax.net.ssl.trustStore, where
 * the JVMs that reach it also trust it; stubs/hosts points stickers.example at 127.0.0.1.
 * Start it with: java -cp target/classes stickers.StickerServer FOLDER [PORT] (443 by default).
 */
package stickers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StickerServer {

	private static final char[] PASSWORD = "stickers".toCharArray();

	private final HttpsServer server;

	/** Starts serving folder on this machine's loopback address, at port. */
	public StickerServer(final File folder, int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/stickers.p12"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		final File root = folder.getCanonicalFile();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				}
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new StickerServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
		System.out.println("Serving " + args[0] + " at https://stickers.example");
	}
}
