package com.tallezo.mapleta.persistence.service.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the service providers. The constructor hands the DAO to setDAO, where a subclass keeps
 * it in a field of its own DAO type; dao() gives it back for the operations below. Every
 * DAOException is logged and rethrown as ServiceProviderException.
 */
public abstract class BaseServiceProvider implements IBaseServiceProvider {
    protected static Log logger = LogFactory.getLog(BaseServiceProvider.class);

    /** The bundle getMessage reads. */
    private static final String MESSAGES = "com.tallezo.mapleta.persistence.service.base.ServiceProviderMessages";

    public BaseServiceProvider(GenericDAO dao) {
        setDAO(dao);
    }

    protected abstract void setDAO(GenericDAO dao);

    protected abstract GenericDAO dao();

    public void save(Object entity) throws ServiceProviderException {
        try {
            dao().save(entity);
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public void save(Collection<? extends Object> entities) throws ServiceProviderException {
        try {
            dao().save(entities);
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public void delete(Object entity) throws ServiceProviderException {
        try {
            dao().delete(entity);
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public void delete(Collection<? extends Object> entities) throws ServiceProviderException {
        try {
            dao().delete(entities);
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public <T> List<T> findAllRecords() throws ServiceProviderException {
        try {
            return dao().findAll();
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public <T extends BaseDTO> T findByTheId(long id) throws ServiceProviderException {
        try {
            return dao().findByTheId(id);
        } catch (DAOException e) {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Returns the message stored under the key, with the arguments put in its {0}, {1}, ...
     * places. A key the bundle lacks gives the key followed by the arguments.
     */
    protected String getMessage(String key, Object[] args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(MESSAGES).getString(key);
        } catch (MissingResourceException e) {
            StringBuilder sb = new StringBuilder(key);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
        return MessageFormat.format(pattern, args);
    }
}
