package com.tallezo.mapleta.session.auth;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;

import javax.servlet.http.HttpServletRequest;

/**
 * Authenticates users and tells how they log in.
 */
public interface SecurityService {

    /**
     * Returns the profile of the user with the given login and password, with its role and
     * privileges.
     *
     * @throws InvalidCredentialsException when there is no such login or the password is wrong
     * @throws AccountDisabledException when the profile is disabled
     * @throws AccountDeletedException when the profile is deleted
     * @throws DirectoryServicesException when the directory server fails the login; a
     *             DirectoryServicesUnavailableException when it cannot be reached
     * @throws LDAPRegisterDisabledException when the directory accepts a login that has no
     *             profile
     */
    public UserDTO authenticate(String login, String password) throws InvalidCredentialsException,
            AccountDisabledException, AccountDeletedException, DirectoryServicesException,
            LDAPRegisterDisabledException, ServiceProviderException;

    /**
     * Returns the profile the login token cookies of the request ("uid" and "token") stand for,
     * with its role and privileges, or null when the request carries no valid token.
     *
     * @throws AccountDisabledException when the profile is disabled
     * @throws AccountDeletedException when the profile is deleted
     */
    public UserDTO authenticate(HttpServletRequest request) throws AccountDisabledException,
            AccountDeletedException, ServiceProviderException;

    /**
     * Brings a profile about to be created in line with the authentication source.
     */
    public void synchronize(UserDTO user) throws ServiceProviderException;

    /**
     * The name of the profile property users log in with: uid, email or studentID.
     */
    public String lookupLoginPropertyName();

    /**
     * Whether logins by uid match the case exactly.
     */
    public boolean isLoginCaseSensitive();
}
