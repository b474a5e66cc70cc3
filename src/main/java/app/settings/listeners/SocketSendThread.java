/*
 * Writes a string to a connected socket on its own thread, encoding it with the platform default
 * charset, then flushes. Any exception is caught and dropped, and the socket stays open. The
 * RemoteShowActivity argument is not kept.
 */
package app.settings.listeners;

import com.pritavia.irotg.activity.RemoteShowActivity;

import java.io.OutputStream;
import java.net.Socket;

public class SocketSendThread extends Thread {
    public final Socket socket;
    public final String message;

    public SocketSendThread(RemoteShowActivity remoteShowActivity, Socket clientSocket, String payload) {
        socket = clientSocket;
        message = payload;
    }

    @Override
    public void run() {
        try {
            OutputStream out = socket.getOutputStream();
            byte[] data = message.getBytes();
            out.write(data, 0, data.length);
            out.flush();
        } catch (Exception ignore) {

        }
    }
}
