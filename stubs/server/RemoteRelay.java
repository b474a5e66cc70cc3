/*
 * Stand-in for the remote relay that RemoteShowActivity.connectToDevice reaches on port 16000 of
 * CommonUtils.serverHost (host part). Exchange: a greeting; the app sends byte 101; a prompt; the
 * app sends "user name:U\r\nuser password:P\r\nResetLogin:ResetLogin"; for an account of the
 * given map the reply holds "device ipaddress", otherwise "login failed" and the connection closes.
 * On "start" it sends, one per interval, a line "model,U,<reading>,max,min,sampleId" for each
 * reading the run gives ("<temp><r|g|b>", e.g. 36.5g), max and min over the readings sent so far;
 * "stop" closes the connection. The commands received after sign-in are kept in {@link #received}.
 * By hand: java -cp target/classes server.RemoteRelay <accounts file> <model> <reading,...> [interval ms]
 * (accounts file as AccountServer's: lines "user password").
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteRelay extends Thread {
    public final ServerSocket server;
    public final Map<String, String> accounts;
    public final String model;
    public final List<String> readings;
    public final long interval;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public RemoteRelay(Map<String, String> accounts, String model, List<String> readings, long interval) throws IOException {
        this.accounts = accounts;
        this.model = model;
        this.readings = readings;
        this.interval = interval;
        server = new ServerSocket(16000, 50, InetAddress.getLoopbackAddress());
        start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            out.write("relay ready\r\n".getBytes());
            if (in.read() != 101) {
                return;
            }
            out.write("login\r\n".getBytes());
            byte[] buf = new byte[1024];
            int n;
            String login = "";
            while (!login.contains("ResetLogin:ResetLogin") && (n = in.read(buf)) > 0) {
                login += new String(buf, 0, n);
            }
            String user = field(login, "user name:"), pass = field(login, "user password:");
            if (user == null || pass == null || !pass.equals(accounts.get(user))) {
                out.write("login failed\r\n".getBytes());
                return;
            }
            out.write(("device ipaddress:" + socket.getLocalAddress().getHostAddress() + "\r\n").getBytes());
            while ((n = in.read(buf)) > 0) {
                String command = new String(buf, 0, n).trim();
                received.add(command);
                if ("stop".equals(command)) {
                    return;
                }
                if ("start".equals(command)) {
                    new Thread(() -> send(out, user)).start();
                }
            }
        } catch (IOException ended) {
            // connection gone
        }
    }

    void send(OutputStream out, String user) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        try {
            for (int i = 0; i < readings.size(); i++) {
                String reading = readings.get(i);
                double t = Double.parseDouble(reading.substring(0, reading.length() - 1));
                max = Math.max(max, t);
                min = Math.min(min, t);
                out.write((model + "," + user + "," + reading + "," + max + "," + min + "," + (i + 1) + "\n").getBytes());
                Thread.sleep(interval);
            }
        } catch (IOException | InterruptedException ended) {
            // connection gone
        }
    }

    static String field(String text, String name) {
        for (String line : text.split("\r\n")) {
            if (line.startsWith(name)) {
                return line.substring(name.length());
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new ConcurrentHashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] w = line.trim().split("\\s+");
            if (w.length >= 2) {
                accounts.put(w[0], w[1]);
            }
        }
        new RemoteRelay(accounts, args[1], Arrays.asList(args[2].split(",")),
                args.length > 3 ? Long.parseLong(args[3]) : 1000);
        System.out.println("remote relay on 127.0.0.1:16000");
    }
}
