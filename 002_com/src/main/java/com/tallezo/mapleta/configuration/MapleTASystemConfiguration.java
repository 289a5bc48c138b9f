package com.tallezo.mapleta.configuration;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.session.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The system properties, read from the system_properties table through the system-property
 * service. Every read goes to the table, so a saved property is seen at once.
 */
public class MapleTASystemConfiguration {

    private static Log logger = LogFactory.getLog(MapleTASystemConfiguration.class);

    private static final String MAX_USERS = "MAX_USERS";
    private static final String ALLOW_ANONYMOUS_HOMEPAGE = "ALLOW_ANONYMOUS_HOMEPAGE";
    private static final String ANONYMOUS_ROLE = "ANONYMOUS_ROLE";
    private static final String INSTANCE_UID = "instanceUid";

    private static final MapleTASystemConfiguration configuration = new MapleTASystemConfiguration();

    /**
     * Reads the properties once, so a table that cannot be read shows in the log at start. A
     * failure is only logged: the properties are read again on each use.
     */
    public void initialize() {
        try {
            getProperties();
        } catch (Exception e) {
            logger.error("Cannot read the system properties.", e);
        }
    }

    /**
     * Returns the value of the property, or null when there is none.
     */
    public String getProperty(String key) throws ServiceProviderException {
        return (String) getProperties().get(key);
    }

    /**
     * Returns every property, keyed by name. While ServiceFactory is still building its services
     * (some read properties as they are built) the property service is not there yet, and no
     * property is found.
     */
    public Map<Object, Object> getProperties() throws ServiceProviderException {
        Map<Object, Object> properties = new HashMap<Object, Object>();
        ISystemPropertyServiceProvider service = ServiceFactory.systemPropertyService();
        if (service != null) {
            List<SystemPropertyDTO> rows = service.findAllRecords();
            for (SystemPropertyDTO row : rows) {
                if (row.getValue() != null) {
                    properties.put(row.getKey(), row.getValue());
                }
            }
        }
        return properties;
    }

    /**
     * The most users that may be logged in at once (MAX_USERS); no limit when it is not set or
     * not a number.
     */
    public static int getMAX_USERS() {
        return getInt(MAX_USERS, Integer.MAX_VALUE);
    }

    /**
     * Whether visitors who have not logged in may browse as anonymous users
     * (ALLOW_ANONYMOUS_HOMEPAGE, default false).
     */
    public static boolean isALLOW_ANONYMOUS_HOMEPAGE() {
        return Boolean.valueOf(get(ALLOW_ANONYMOUS_HOMEPAGE));
    }

    /**
     * The id of the system role of anonymous users (ANONYMOUS_ROLE, default the id of GUEST).
     */
    public static long getANONYMOUS_ROLE() {
        return getInt(ANONYMOUS_ROLE, Role.GUEST.getRoleOrdinal());
    }

    /**
     * The uid of this installation (instanceUid). When none is stored, or the stored one is not a
     * uid, a new one is made and stored.
     */
    public static synchronized UUID getCreateInstanceUid() {
        String value;
        try {
            value = configuration.getProperty(INSTANCE_UID);
        } catch (ServiceProviderException e) {
            throw new RuntimeException("Cannot read the property " + INSTANCE_UID + ".", e);
        }
        if (value != null) {
            try {
                return UUID.fromString(value.trim());
            } catch (IllegalArgumentException e) {
                logger.error("The property " + INSTANCE_UID + " is not a uid: " + value);
            }
        }
        UUID uid = UUID.randomUUID();
        SystemPropertyDTO dto = new SystemPropertyDTO();
        dto.setGroup("system");
        dto.setKey(INSTANCE_UID);
        dto.setValue(uid.toString());
        try {
            ServiceFactory.systemPropertyService().save(dto);
        } catch (ServiceProviderException e) {
            throw new RuntimeException("Cannot store the property " + INSTANCE_UID + ".", e);
        }
        return uid;
    }

    /**
     * The value of the property; null when it is not set or cannot be read.
     */
    private static String get(String key) {
        try {
            return configuration.getProperty(key);
        } catch (Exception e) {
            logger.error("Cannot read the system property " + key + ".", e);
            return null;
        }
    }

    private static int getInt(String key, int defaultValue) {
        String value = get(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            logger.error("The system property " + key + " is not a number: " + value);
            return defaultValue;
        }
    }
}
