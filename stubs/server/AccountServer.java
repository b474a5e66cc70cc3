/*
 * Stand-in for the cloud account server (sign-in service) that LoginActivity, MainActivity's
 * auto-login, RegistActivity and UserActivity post to at
 * http://<CommonUtils.serverHost>/WebRemoteAsmx/u/ServiceUserLogin.asmx/Login and /Registered.
 * Each form field is CommonUtils.encryptDes(key, value): hex of DES/CBC/PKCS5Padding with the
 * key's first 8 bytes as key and IV. The callers' keys are given by the run; a request is read with
 * the first of them that decrypts every field. Accounts live in memory: those Registered adds,
 * plus any the run gives in a file of lines "user password" ("user password expired").
 * Login answers 1 ok, 0 empty name or password, -1 unreadable request, 11 no such user,
 * 12 expired, 13 wrong password; Registered answers 1 added, 0 empty name or password,
 * -1 unreadable request, 11 exists.
 * By hand: java -cp target/classes server.AccountServer <port> <key,key,...> [accounts file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AccountServer {
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    public final Set<String> expired = ConcurrentHashMap.newKeySet();
    public final List<String> keys;
    public final HttpServer http;

    /** Listens on 127.0.0.1:port (0: any free port, see {@link #port()}). */
    public AccountServer(int port, List<String> keys) throws IOException {
        this.keys = keys;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/WebRemoteAsmx/u/ServiceUserLogin.asmx/Login", ex -> reply(ex, false));
        http.createContext("/WebRemoteAsmx/u/ServiceUserLogin.asmx/Registered", ex -> reply(ex, true));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] w = line.trim().split("\\s+");
            if (w.length >= 2) {
                accounts.put(w[0], w[1]);
                if (w.length > 2 && "expired".equals(w[2])) {
                    expired.add(w[0]);
                }
            }
        }
    }

    void reply(HttpExchange ex, boolean register) throws IOException {
        Map<String, String> f = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] out = answer(f, register).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    String answer(Map<String, String> f, boolean register) {
        String user = f == null ? null : f.get("UserEmail"), pass = f == null ? null : f.get("UserPwd");
        if (user == null || pass == null) {
            return "-1";
        }
        if (user.isEmpty() || pass.isEmpty()) {
            return "0";
        }
        if (register) {
            return accounts.putIfAbsent(user, pass) == null ? "1" : "11";
        }
        String known = accounts.get(user);
        return known == null ? "11" : !known.equals(pass) ? "13" : expired.contains(user) ? "12" : "1";
    }

    /** The decrypted form fields, or null when no key decrypts them all. */
    Map<String, String> fields(String body) {
        for (String key : keys) {
            try {
                byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
                Map<String, String> f = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] nv = pair.split("=", 2);
                    byte[] plain = cipher.doFinal(HexFormat.of().parseHex(URLDecoder.decode(nv[1], "UTF-8")));
                    f.put(URLDecoder.decode(nv[0], "UTF-8"), new String(plain, StandardCharsets.UTF_8));
                }
                return f;
            } catch (Exception wrongKeyOrField) {
                // next key
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(Integer.parseInt(args[0]), Arrays.asList(args[1].split(",")));
        if (args.length > 2) {
            server.load(args[2]);
        }
        System.out.println("account server on 127.0.0.1:" + server.port());
    }
}
