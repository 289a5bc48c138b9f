package com.tallezo.client;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte encoding of the kernel socket. A byte is one octet; an int is four octets, high octet
 * first. A text is sent as an int holding its character count plus one, then its characters in
 * UTF-8 and a closing zero octet; readers read up to that zero octet. Because texts are far
 * shorter than 16 MB, the first octet of a length is always zero, which is how the kernel tells
 * the optional flag byte of a request from the length that follows it.
 */
public class KernelUtil {

    private static final String ENCODING = "UTF-8";

    public static void writeByte(OutputStream out, int b) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(b);
        out.flush();
    }

    public static int readByte(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("not connected");
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
        out.flush();
    }

    public static int readInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | readByte(in);
        }
        return value;
    }

    /**
     * Writes the characters and the closing zero; the length goes first through writeInt.
     */
    public static void writeText(OutputStream out, String text) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(text.getBytes(ENCODING));
        out.write(0);
        out.flush();
    }

    /**
     * Reads a length and the text after it.
     */
    public static String readText(InputStream in) throws IOException {
        readInt(in);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = readByte(in)) != 0) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), ENCODING);
    }
}
