package configureTest;

/**
 * Raised when an uploaded course module cannot be read as a zip archive.
 */
public class ZipUnpackerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZipUnpackerException(String message) {
        super(message);
    }

    public ZipUnpackerException(String message, Throwable cause) {
        super(message, cause);
    }
}
