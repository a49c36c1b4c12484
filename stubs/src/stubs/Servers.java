/*
 * Stand-in for the three clients' servers: one port on 127.0.0.1 in front of the stand-ins (newim's IM
 * server, the KQQ chat server, the TomQQ server). The emulator reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; TomQQ through its SERVERURL http://127.0.0.1:PORT/tom.
 * A proxied request line carries the absolute URI, and http://chat.example:21001 has no path at all,
 * which HttpServer cannot route: the front gives it "/" and closes each connection after its request.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Servers {
    public static HttpServer server;
    public static ServerSocket front;

    /** Starts the stand-ins on the port (0: any free one) and returns the port. */
    public static int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/IMserver/IMserver", new ImServer());
        server.createContext("/tom", new TomServer());
        server.createContext("/", new QQServer());
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    final Socket client;
                    try {
                        client = front.accept();
                    } catch (Exception e) {
                        return;
                    }
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                forward(client);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            }
        }, "stand-in front");
        t.setDaemon(true);
        t.start();
        return front.getLocalPort();
    }

    public static void stop() throws Exception {
        front.close();
        server.stop(0);
    }

    private static void forward(final Socket client) throws Exception {
        final Socket back = new Socket("127.0.0.1", server.getAddress().getPort());
        final InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.write(b);
        }
        String[] lines = head.toString("ISO-8859-1").split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length == 3 && first[1].matches("https?://[^/]*")) first[1] += "/";
        StringBuilder sb = new StringBuilder(first.length == 3 ? first[0] + " " + first[1] + " " + first[2] : lines[0]);
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].toLowerCase().startsWith("connection:")) sb.append("\r\n").append(lines[i]);
        }
        sb.append("\r\nConnection: close\r\n\r\n");
        back.getOutputStream().write(sb.toString().getBytes("ISO-8859-1"));
        Thread up = new Thread(new Runnable() {
            public void run() {
                pipe(in, back);
            }
        });
        up.setDaemon(true);
        up.start();
        pipe(back.getInputStream(), client);
        client.close();
        back.close();
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception e) {
        }
    }

    /** The request's body (InputStream.readAllBytes is newer than the Java 8 the stubs build for). */
    public static byte[] body(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in servers on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 21001));
    }
}
