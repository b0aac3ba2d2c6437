/*
 * Builds a loopback HTTPS endpoint, bound to a free port, whose certificate keytool writes into a
 * new temporary directory during construction. start() builds and starts it; url() and
 * trustStore() are then usable until stop(). Every request, whatever its path or method, is
 * recorded with an empty header map, its body and its Content-Type, and gets HTTP 200 with the
 * same JSON refusal. requests() returns a copy, so callers can read it while the server keeps
 * adding entries.
 */
package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the licence server of the store app's copyright check (qqdownloader.pay): an HTTPS
 * server on loopback that the library's HttpRequest reaches at the URL of the app's meta-data
 * YSDK_AUTH_URL (url() gives it). It issues no tokens, so it refuses every request:
 * {"ret": -105, "msg": ...}, -105 being the code the library takes for a token the server does not
 * accept. Its certificate is self-signed, made by the JDK's keytool at start; trustStore() is a
 * PKCS12 store (password PASSWORD) holding it, for the client's javax.net.ssl.trustStore.
 */
public class LicenceServer {
    public static final int REFUSED = -105;
    public static final String PASSWORD = "changeit";

    private final HttpsServer server;
    private final File trustStore;
    private final List<BackendServer.Request> requests = new CopyOnWriteArrayList<BackendServer.Request>();

    private LicenceServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        File dir = File.createTempFile("licence", "");
        dir.delete();
        dir.mkdirs();
        File keyStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "EC",
                "-validity", "2", "-dname", "CN=licence-stand-in", "-ext", "san=ip:" + loopback.getHostAddress(),
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-keypass", PASSWORD).redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        keys.load(in, PASSWORD.toCharArray());
        in.close();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        trustStore = new File(dir, "trust.p12");
        OutputStream out = new FileOutputStream(trustStore);
        trust.store(out, PASSWORD.toCharArray());
        out.close();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static LicenceServer start() {
        try {
            LicenceServer s = new LicenceServer();
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the licence server", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        InetSocketAddress a = server.getAddress();
        return "https://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/auth";
    }

    public File trustStore() {
        return trustStore;
    }

    /** Requests received so far, oldest first. */
    public List<BackendServer.Request> requests() {
        return new ArrayList<BackendServer.Request>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        BackendServer.Request r = new BackendServer.Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                new HashMap<String, String>(), readAll(ex.getRequestBody()),
                ex.getRequestHeaders().getFirst("Content-Type"));
        requests.add(r);
        byte[] body;
        try {
            body = new JSONObject().put("ret", REFUSED).put("msg", "token not issued by this server")
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
