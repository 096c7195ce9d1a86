/*
 * Stand-in for the maker's servers: one small HTTP and HTTPS server on 127.0.0.1:80 and :443 for
 * the host names the app uses (reached through -Djdk.net.hosts.file=stubs/hosts). It answers
 * from the data files in stubs/server/data:
 *   os.examplecorp.example  POST /romflashservice/queryrecoveryinfo  recovery info for a model
 *                           (Base64 JSON both ways), from devices.json, with size and MD5 hash
 *                           computed from the image it serves
 *   config.example          GET /recovery/recovery_config, /recovery/app_version
 *   files.example, apps.example             the files under data/files, with byte ranges
 * Every host is served over both http and https; each request is recorded in requested as
 * scheme://host/path, so tests can tell which scheme the app used.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MakerServer {
    static final File DATA = new File(System.getProperty("stubs.data", "stubs/server/data"));
    private static boolean started;
    public static final Set<String> requested = ConcurrentHashMap.newKeySet();

    /** Starts both servers once per JVM; a port already held by a running stand-in is taken as up. */
    public static synchronized void start() throws Exception {
        if (started) return;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", MakerServer::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", MakerServer::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            // another stand-in in this JVM's earlier class loader already serves
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            requested.add((ex instanceof HttpsExchange ? "https://" : "http://") + host + path);
            if (host.equals("os.examplecorp.example") && path.equals("/romflashservice/queryrecoveryinfo")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject phone = new JSONObject(new String(Base64.getMimeDecoder().decode(body.trim()),
                        StandardCharsets.UTF_8)).getJSONObject("phone_info");
                String answer = queryRecoveryInfo(phone.getString("model")).toString();
                send(ex, 200, Base64.getMimeEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
            } else if (host.equals("config.example") && path.startsWith("/recovery/")) {
                sendFile(ex, new File(DATA, path.substring("/recovery/".length()) + ".json"));
            } else if (host.equals("files.example") || host.equals("apps.example")) {
                sendFile(ex, new File(DATA, "files" + path));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Builds the answer for a model from devices.json; a model it lacks is not supported (3). */
    static JSONObject queryRecoveryInfo(String model) throws Exception {
        JSONObject devices = new JSONObject(new String(Files.readAllBytes(new File(DATA, "devices.json").toPath()),
                StandardCharsets.UTF_8));
        JSONObject device = devices.optJSONObject(model);
        JSONObject answer = new JSONObject();
        if (device == null) return answer.put("status", 3).put("message", "unknown model " + model);
        answer.put("status", device.getInt("status"));
        answer.put("message", device.optString("message"));
        answer.put("phone_os_version", device.optString("phone_os_version"));
        if (device.has("image")) {
            File image = new File(DATA, "files/recovery/" + device.getString("image"));
            String partition = device.getString("partition");
            answer.put("flash_data", new JSONObject()
                    .put("needunlock", device.optBoolean("needunlock"))
                    .put("unlockurl", device.optString("unlockurl"))
                    .put("recovery", new JSONObject()
                            .put("uri", "http://files.example/recovery/" + image.getName())
                            .put("size", image.length())
                            .put("hash", md5(image)))
                    .put("flash_info", new JSONObject()
                            .put("supportSdcard", true)
                            .put("supportPhoneMemory", true)
                            .put("cmd", "dd if=%s of=" + partition)
                            .put("backupCmd", "dd if=" + partition + " of=%s")));
        }
        return answer;
    }

    static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(Files.readAllBytes(file.toPath()))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Sends a file, or the rest of it from a "bytes=N-" range, in small paced chunks. */
    private static void sendFile(HttpExchange ex, File file) throws Exception {
        if (!file.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=N-" form is honoured; any other Range value, such as
        // "bytes=0-99" or a suffix range, gets the whole file with status 200, where a server that
        // supports those forms would send just that part.
        if (range != null && range.matches("bytes=\\d+-")) from = Long.parseLong(range.replaceAll("\\D", ""));
        if (from > file.length()) from = file.length();
        // When from equals the file length, 0 is passed, which HttpServer takes as a chunked reply
        // of unknown length; the loop then writes nothing, so the 206 reply has an empty body.
        ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length() - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
                // The 60 ms pause after each chunk of up to 8192 bytes caps the rate near 136,000
                // bytes per second (8192 / 0.06), far below what a real file server would send on
                // a loopback link.
                Thread.sleep(60);
            }
        } catch (IOException e) {
            // the app stopped reading: a paused or cancelled download
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
