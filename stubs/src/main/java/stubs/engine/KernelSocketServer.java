package stubs.engine;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside math engine's (Maple's) socket server, which cannot be had here: the
 * kernel that com.tallezo.client.MapleClientSocket connects to. It listens on a port of the
 * loopback address, takes any number of connections and answers each evaluation request with the
 * stand-in Evaluator's exact rational arithmetic (one Evaluator per connection).
 * <p>
 * Start: <code>java -cp CLASSES stubs.engine.KernelSocketServer [port]</code> (port 4301 when
 * none is given, the client's default; 0 picks a free one). It prints
 * <code>listening on port N</code> and serves until killed.
 * <p>
 * Bytes, as com.tallezo.client.KernelUtil and KernelResultsDescriptor fix them: an int is four
 * octets, high first; a text is an int (character count plus one), the characters in UTF-8 and a
 * zero octet.
 * <ul>
 * <li>Handshake: the client sends an int auth flag (1 followed by a text, or 0); the server answers
 * two ints (protocol version 1 and a session number); the client sends byte 36 and its callback
 * text; the server answers one byte 0.</li>
 * <li>Request: a type byte; unless the type is 42 or 45, a flag byte if the flags are nonzero (a
 * length never starts with a nonzero octet, which tells the two apart); the statement text.
 * Type 9 ends the connection; types 0 and 34 carry a reply to a callback, which this stand-in
 * never asks for, and are read and dropped.</li>
 * <li>Results: each a type byte, the stream name text (empty) and the result as dotm text; then a
 * byte 0. A number is a real-math result (type 5) holding an integer (<code>2"7"</code>,
 * <code>1"7"</code> for -7), a rational (<code>3[2"7",2"12"]</code>) or a float
 * (<code>4[2"25",1"1"]</code> for 2.5); an error is type 3 holding the expression sequence of
 * its message without "Error, " (<code>30[7"numeric exception: division by zero"]</code>);
 * other printed text is type 2, the same sequence form.</li>
 * </ul>
 */
public class KernelSocketServer implements Runnable {

    public static final int DEFAULT_PORT = 4301;

    private static final int RESULT_CHAR = 2;
    private static final int RESULT_ERROR = 3;
    private static final int RESULT_REAL_MATH = 5;

    private ServerSocket serverSocket;
    private int sessions = 0;

    public KernelSocketServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Serves on a daemon thread of its own.
     */
    public void start() {
        Thread thread = new Thread(this, "KernelSocketServer-" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    /**
     * Accepts connections until closed, each served on its own thread.
     */
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                final int session = ++sessions;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(socket, session);
                    }
                }, "KernelSocketSession-" + session);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket, int session) {
        try {
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            if (readInt(in) == 1) {
                readInt(in);
                readChars(in); // authentication code, accepted as it is
            }
            writeInt(out, 1);
            writeInt(out, session);
            if (readByte(in) != 36) {
                return;
            }
            readInt(in);
            readChars(in); // callback string
            out.write(0);
            out.flush();

            Evaluator evaluator = new Evaluator();
            while (true) {
                int type = in.read();
                if (type < 0 || type == 9) {
                    return;
                }
                // a flag byte, or the first octet of the length
                int next = readByte(in);
                if (type != 0 && type != 34 && type != 42 && type != 45 && next != 0) {
                    readByte(in);
                }
                for (int i = 0; i < 3; i++) {
                    readByte(in);
                }
                String command = readChars(in);
                if (type == 0 || type == 34) {
                    continue;
                }
                answer(evaluator, command, out);
                if (evaluator.isQuit()) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs the request's statements and sends their results and the closing byte 0. Every
     * statement runs; an error is sent and the next one goes on.
     */
    private void answer(Evaluator evaluator, String command, OutputStream out) throws IOException {
        final List<String> printed = new ArrayList<String>();
        final List<String> errors = new ArrayList<String>();
        try {
            evaluator.run(command, true, new Evaluator.Output() {
                public void text(String text) {
                    String[] lines = text.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].length() > 0) {
                            printed.add(lines[i]);
                            errors.add(null);
                        }
                    }
                }

                public void image(byte[] data, String format) {
                    // plots are no result of this stand-in's socket side
                }

                public void error(EngineException e) {
                    printed.add(e.getMessage());
                    errors.add(e.getMessage());
                }
            });
        } catch (EngineException e) {
            // error() returns, so run() throws none
        }
        for (int i = 0; i < printed.size(); i++) {
            if (errors.get(i) != null) {
                String message = errors.get(i);
                sendResult(RESULT_ERROR, "30[" + dotmString(message.startsWith("Error, ") ? message.substring(7) : message) + "]", out);
            } else {
                sendValue(printed.get(i), out);
            }
        }
        out.write(0);
        out.flush();
    }

    /**
     * Sends a printed line: a number as a real-math result, anything else as text.
     */
    private void sendValue(String line, OutputStream out) throws IOException {
        if (line.matches("-?[0-9]+")) {
            sendResult(RESULT_REAL_MATH, dotmInteger(line), out);
        } else if (line.matches("-?[0-9]+/[0-9]+")) {
            int slash = line.indexOf('/');
            sendResult(RESULT_REAL_MATH, "3[" + dotmInteger(line.substring(0, slash)) + "," + dotmInteger(line.substring(slash + 1)) + "]", out);
        } else if (line.matches("-?[0-9]+\\.[0-9]*")) {
            int point = line.indexOf('.');
            String mantissa = line.substring(0, point) + line.substring(point + 1);
            sendResult(RESULT_REAL_MATH, "4[" + dotmInteger(mantissa) + "," + dotmInteger(Integer.toString(point + 1 - line.length())) + "]", out);
        } else {
            sendResult(RESULT_CHAR, "30[" + dotmString(line) + "]", out);
        }
    }

    private void sendResult(int type, String dotm, OutputStream out) throws IOException {
        out.write(type);
        writeText(out, "");
        writeText(out, dotm);
        out.flush();
    }

    private static String dotmInteger(String digits) {
        return digits.startsWith("-") ? "1\"" + digits.substring(1) + "\"" : "2\"" + digits + "\"";
    }

    private static String dotmString(String s) {
        return "7\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static int readInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | readByte(in);
        }
        return value;
    }

    /**
     * Reads the characters of a text, up to its zero octet.
     */
    private static String readChars(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = readByte(in)) != 0) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        writeInt(out, text.length() + 1);
        out.write(text.getBytes("UTF-8"));
        out.write(0);
    }

    public static void main(String[] args) throws IOException {
        KernelSocketServer server = new KernelSocketServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("listening on port " + server.getPort());
        server.run();
    }
}
