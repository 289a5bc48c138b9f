package com.tallezo.mapleta.session.auth;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.auth.utilities.password.PasswordUtilsFactory;

import java.security.MessageDigest;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * What every security service shares: the login settings, the login token and the checks of a
 * found profile. The settings are the system properties AuthenticationBean-LoginField (default
 * uid) and AuthenticationBean-LoginCaseSensitive (default true).
 */
public abstract class AbstractAuth implements SecurityService {

    /**
     * The profile properties users may log in with. toString gives the name of the property.
     */
    public enum LoginField {
        UID("uid"),
        EMAIL("email"),
        STUDENT_ID("studentID");

        private final String propertyName;

        private LoginField(String propertyName) {
            this.propertyName = propertyName;
        }

        @Override
        public String toString() {
            return propertyName;
        }
    }

    public String lookupLoginPropertyName() {
        return Constants.getProperty("AuthenticationBean-LoginField", LoginField.UID.toString());
    }

    public boolean isLoginCaseSensitive() {
        return Boolean.valueOf(Constants.getProperty("AuthenticationBean-LoginCaseSensitive", "true"));
    }

    /**
     * Profiles live in the database only, so there is nothing to bring in line.
     */
    public void synchronize(UserDTO user) throws ServiceProviderException {
    }

    public UserDTO authenticate(HttpServletRequest request) throws AccountDisabledException,
            AccountDeletedException, ServiceProviderException {
        String uid = getCookie(request, "uid");
        String token = getCookie(request, "token");
        if (uid == null || token == null) {
            return null;
        }
        UserDTO user = ServiceFactory.profileService().findProfileByUid(uid);
        if (user == null) {
            return null;
        }
        String expected = PasswordUtilsFactory.password().encryptToken(user.getId(), user.getCreated(),
                user.getUserPassword());
        if (!MessageDigest.isEqual(expected.getBytes(), token.getBytes())) {
            return null;
        }
        checkAccount(user);
        loadPrivileges(user);
        return user;
    }

    /**
     * Throws when the profile may not log in.
     */
    protected void checkAccount(UserDTO user) throws AccountDisabledException, AccountDeletedException {
        if (user.getDeleted() != null && user.getDeleted().shortValue()
                == (short) com.tallezo.mapleta.useradmin.Constants.USER_SEARCH_DELETED_FILTER.DELETE.ordinal()) {
            throw new AccountDeletedException("The account " + user.getUid() + " is deleted.");
        }
        if (user.getDisabled() != null && user.getDisabled().shortValue() != 0) {
            throw new AccountDisabledException("The account " + user.getUid() + " is disabled.");
        }
    }

    /**
     * Gives the profile its stored privileges and, as its system role, the role they name.
     */
    protected void loadPrivileges(UserDTO user) throws ServiceProviderException {
        PrivilegesDTO privileges = ServiceFactory.privilegesService().findByUserId(user.getId());
        if (privileges != null) {
            user.setPrivileges(privileges);
            if (privileges.getRoleDTO() != null) {
                user.setSystemRoleId(privileges.getRoleDTO().getId());
            }
        }
    }

    private static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
