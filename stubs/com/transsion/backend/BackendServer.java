// Stand-in for the SDK's backend server (channel sync, signature upload, ad config, float-ad
// list), which this machine does not have. The example and the tests start it on a loopback port
// and point the GSLB setting at it. A POST to a path that was given an answer is read as
// {"param":<encrypted>}, and answered {"status":"success","data":<encrypted answer>}, with AES-GCM
// under the key shared with the SDK (Base64 of IV, cipher text and tag). Files given to it are
// served as they are.
package com.transsion.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    private final SecretKeySpec key;
    private final Map<String, Function<String, String>> answers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<String>> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    /** @param aesKey the Base64 AES key the SDK encrypts with */
    public BackendServer(String aesKey) {
        key = new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES");
    }

    /** Answers requests to the path with what the function makes of each decrypted request. */
    public void answer(String path, Function<String, String> reply) {
        answers.put(path, reply);
    }

    public void serveFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** The decrypted params of the requests to the path, in the order they came. */
    public List<String> requests(String path) {
        return requests.getOrDefault(path, Collections.emptyList());
    }

    /** Starts on a free loopback port and returns its address, such as http://127.0.0.1:41234. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] file = files.get(path);
        Function<String, String> reply = answers.get(path);
        try {
            if (file != null) {
                send(exchange, 200, file);
            } else if (reply != null && "POST".equals(exchange.getRequestMethod())) {
                String param = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                        .optString("param", null);
                String request = param == null ? null : crypt(Cipher.DECRYPT_MODE, param);
                requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(request);
                String body = new JSONObject().put("status", "success")
                        .put("data", crypt(Cipher.ENCRYPT_MODE, reply.apply(request))).toString();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String crypt(int mode, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        }
        byte[] data = Base64.getDecoder().decode(text);
        cipher.init(mode, key, new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
