package com.tallezo.mapleta.dao.manager.exception;

/**
 * Raised by the data access objects for every failure of the data store.
 */
public class DAOException extends Exception {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }
}
