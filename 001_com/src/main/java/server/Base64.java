package server;

/**
 * Base64 encoding (RFC 4648, standard alphabet, with padding), as the signatures sent to the
 * Blackboard and WebCT Vista servers use it.
 */
public class Base64 {

    /**
     * @param data bytes to encode
     * @return the Base64 text of the bytes
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
