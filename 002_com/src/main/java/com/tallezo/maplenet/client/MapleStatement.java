package com.tallezo.maplenet.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Sends statements to a remote engine (MapleNet) server and reads back its answers.
 * <p>
 * Every call opens one TCP connection to the host, sends one request and reads the answer; the
 * server then closes the connection. Numbers are big-endian; a text is an int byte count
 * followed by that many UTF-8 bytes.
 * <pre>
 * request:  text "MAPLENET/1", text user, text password,
 *           byte operation (1 evaluate, 2 close worksheet), int image format (see IMAGEFORMAT_*),
 *           int count, count texts (evaluate: the statements, one request each;
 *                                   close worksheet: the worksheet and its key)
 * answer:   byte 0 (account accepted) or byte 1 followed by text reason (refused, nothing follows)
 *           then one result per request, in order:
 *           byte 1 text   printed output
 *           byte 2 int n, n bytes   a plot, as GIF bytes
 *           byte 3 text   syntax error (no results follow)
 *           byte 4 text   error while computing (no results follow)
 * </pre>
 */
public class MapleStatement {

    /** Plots come back from {@link #doMaple(String[])} as java.awt.Image objects. */
    public static final int IMAGEFORMAT_IMAGE = 0;
    /** Plots come back from {@link #doMaple(String[])} as the bytes of a GIF file. */
    public static final int IMAGEFORMAT_GIFBYTES = 1;

    private static final String PROTOCOL = "MAPLENET/1";
    private static final int OP_EVALUATE = 1;
    private static final int OP_CLOSE_WORKSHEET = 2;
    private static final int RESULT_TEXT = 1;
    private static final int RESULT_IMAGE = 2;
    private static final int RESULT_SYNTAX_ERROR = 3;
    private static final int RESULT_ERROR = 4;
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private final HostInfo host;
    private final UserInfo user;
    private int imageFormat = IMAGEFORMAT_IMAGE;
    private String response = null;

    public MapleStatement(HostInfo host, UserInfo user) {
        this.host = host;
        this.user = user;
    }

    public HostInfo getHost() {
        return host;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * @param imageFormat {@link #IMAGEFORMAT_IMAGE} or {@link #IMAGEFORMAT_GIFBYTES}
     */
    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Runs the statements; their printed output is then {@link #getResponse()}.
     *
     * @throws MapleStatementException if the engine finds a syntax error
     * @throws MapleException if the engine cannot be reached or reports an error
     */
    public void execute(String command) throws MapleException {
        Object result = send(OP_EVALUATE, new String[] {command})[0];
        response = (result instanceof String) ? (String) result : null;
    }

    /**
     * @return the printed output of the last {@link #execute(String)} or
     *         {@link #closeWorksheet(String, String)}, null before any
     */
    public String getResponse() {
        return response;
    }

    /**
     * Runs each request and returns one result per request: a String for printed output, and for
     * a plot the GIF bytes (byte[]) or an Image, as the image format says.
     */
    public Object[] doMaple(String[] requests) throws MapleException {
        return send(OP_EVALUATE, requests);
    }

    /**
     * Asks the engine to close a worksheet it keeps open; its answer is then
     * {@link #getResponse()}.
     */
    public void closeWorksheet(String worksheet, String key) throws MapleException {
        Object result = send(OP_CLOSE_WORKSHEET, new String[] {worksheet, key})[0];
        response = (result instanceof String) ? (String) result : null;
    }

    private Object[] send(int operation, String[] texts) throws MapleException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host.getHost(), host.getPort()), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            writeText(out, PROTOCOL);
            writeText(out, user.getUser());
            writeText(out, user.getPassword());
            out.writeByte(operation);
            out.writeInt(imageFormat);
            out.writeInt(texts.length);
            for (int i = 0; i < texts.length; i++) {
                writeText(out, texts[i]);
            }
            out.flush();

            if (in.readByte() != 0) {
                throw new MapleException("The engine server refused user " + user.getUser() + ": " + readText(in));
            }
            int expected = (operation == OP_CLOSE_WORKSHEET) ? 1 : texts.length;
            Object[] results = new Object[expected];
            for (int i = 0; i < expected; i++) {
                int type = in.readByte();
                if (type == RESULT_TEXT) {
                    results[i] = readText(in);
                } else if (type == RESULT_IMAGE) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    results[i] = (imageFormat == IMAGEFORMAT_GIFBYTES)
                            ? (Object) bytes : ImageIO.read(new ByteArrayInputStream(bytes));
                } else if (type == RESULT_SYNTAX_ERROR) {
                    throw new MapleStatementException(readText(in));
                } else if (type == RESULT_ERROR) {
                    throw new MapleException(readText(in));
                } else {
                    throw new MapleException("Unknown answer " + type + " from the engine server");
                }
            }
            return results;
        } catch (IOException e) {
            throw new MapleException("Cannot talk to the engine server " + host.getHost() + ":"
                    + host.getPort() + ": " + e.getMessage(), e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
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
}
