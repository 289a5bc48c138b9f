package stubs.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the outside math engine's remote server (MapleNet), which cannot be had here. It
 * speaks the protocol of com.tallezo.maplenet.client.MapleStatement (described there) on a TCP
 * port of this machine and runs each connection's requests in one {@link Evaluator} session.
 * <p>
 * By hand: <code>stubs/bin/maplenet [port [user password]]</code> (port 7070 by default; with no
 * user given every account is accepted). The web app uses it when USE_MAPLENET_SERVER=true, with
 * MAPLENET_SERVER, MAPLENET_PORT, MAPLENET_USER and MAPLENET_PASSWORD set to match.
 */
public class RemoteEngineServer {

    private static final String PROTOCOL = "MAPLENET/1";
    private static final int OP_CLOSE_WORKSHEET = 2;
    private static final int RESULT_TEXT = 1;
    private static final int RESULT_IMAGE = 2;
    private static final int RESULT_SYNTAX_ERROR = 3;
    private static final int RESULT_ERROR = 4;

    private final int port;
    private final String user;
    private final String password;
    private ServerSocket serverSocket;

    /**
     * @param port the port to listen on, 0 for any free one
     * @param user the account accepted, or null to accept any
     */
    public RemoteEngineServer(int port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Starts listening on the loopback address and serving in background threads.
     *
     * @return the port listened on
     */
    public synchronized int start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread("remote engine stand-in") {
            public void run() {
                acceptLoop();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread worker = new Thread("remote engine stand-in connection") {
                public void run() {
                    serve(socket);
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60 * 1000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            String protocol = readText(in);
            String requestUser = readText(in);
            String requestPassword = readText(in);
            int operation = in.readByte();
            in.readInt(); // image format: plots always travel as GIF bytes
            String[] texts = new String[in.readInt()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = readText(in);
            }
            if (!PROTOCOL.equals(protocol)) {
                out.writeByte(1);
                writeText(out, "unknown protocol " + protocol);
            } else if (user != null && !(user.equals(requestUser) && password.equals(requestPassword))) {
                out.writeByte(1);
                writeText(out, "wrong user or password");
            } else {
                out.writeByte(0);
                if (operation == OP_CLOSE_WORKSHEET) {
                    out.writeByte(RESULT_TEXT);
                    writeText(out, "worksheet " + (texts.length > 1 ? texts[1] : "") + " closed");
                } else {
                    evaluate(texts, out);
                }
            }
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void evaluate(String[] requests, DataOutputStream out) throws IOException {
        Evaluator evaluator = new Evaluator();
        for (String request : requests) {
            final StringBuilder text = new StringBuilder();
            final byte[][] image = new byte[1][];
            try {
                evaluator.run(request, true, new Evaluator.Output() {
                    public void text(String printed) {
                        text.append(printed);
                    }

                    public void image(byte[] data, String format) {
                        image[0] = data;
                    }

                    public void error(EngineException e) throws EngineException {
                        throw e;
                    }
                });
            } catch (EngineException e) {
                out.writeByte(e.isSyntaxError() ? RESULT_SYNTAX_ERROR : RESULT_ERROR);
                writeText(out, e.getMessage());
                return;
            }
            if (image[0] != null) {
                out.writeByte(RESULT_IMAGE);
                out.writeInt(image[0].length);
                out.write(image[0]);
            } else {
                int n = text.length();
                if (n > 0 && text.charAt(n - 1) == '\n') {
                    text.setLength(n - 1);
                }
                out.writeByte(RESULT_TEXT);
                writeText(out, text.toString());
            }
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readText(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 64 * 1024 * 1024) {
            throw new IOException("bad text length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Runs the server until the process is ended: <code>[port [user password]]</code>.
     */
    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 7070;
        String user = (args.length > 2) ? args[1] : null;
        String password = (args.length > 2) ? args[2] : null;
        int bound = new RemoteEngineServer(port, user, password).start();
        System.out.println("Remote engine stand-in listening on localhost:" + bound);
        Thread.currentThread().join();
    }
}
