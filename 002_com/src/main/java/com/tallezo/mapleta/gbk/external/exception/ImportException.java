package com.tallezo.mapleta.gbk.external.exception;

/**
 * Thrown when an uploaded file of external grades cannot be imported. The error code tells why,
 * and each code has its message key.
 */
public class ImportException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum ERROR_CODE {
        /**
         * The file could not be read.
         */
        FILE_ERROR("gbk.import.error.file"),
        /**
         * The three header rows (names, total points, passing scores) are missing or malformed.
         */
        INVALID_HEADER("gbk.import.error.header"),
        /**
         * The users of the file could not be looked up.
         */
        INVALID_USER("gbk.import.error.user");

        private final String messageKey;

        private ERROR_CODE(String messageKey) {
            this.messageKey = messageKey;
        }

        public String getMessageKey() {
            return messageKey;
        }
    }

    private ERROR_CODE errorCode;

    public ImportException(ERROR_CODE errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ERROR_CODE getErrorCode() {
        return errorCode;
    }

    /**
     * The key of the message that tells the user why the import was refused.
     */
    public String getMessageKey() {
        return errorCode.getMessageKey();
    }
}
