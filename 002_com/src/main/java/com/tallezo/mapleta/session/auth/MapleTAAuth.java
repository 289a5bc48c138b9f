/*
 * Checks a login and password, then hands the profile to AbstractAuth's checkAccount and
 * loadPrivileges. The profile is read first in both modes. Directory mode checks the password
 * through TaLdapManager and maps its naming exceptions to the login exceptions, while local mode
 * compares encrypted passwords.
 */
package com.tallezo.mapleta.session.auth;

import com.tallezo.mapleta.ldap.TaLdapManager;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.auth.utilities.password.PasswordUtilsFactory;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

/**
 * Logs users in against their profiles in user_profiles: the login is looked up by the login
 * property, and the password, encrypted, must equal the stored one. With the directory enabled
 * (TaLdapManager) the directory checks the password instead, and the login must still have a
 * profile.
 */
public class MapleTAAuth extends AbstractAuth {

    public UserDTO authenticate(String login, String password) throws InvalidCredentialsException,
            AccountDisabledException, AccountDeletedException, DirectoryServicesException,
            LDAPRegisterDisabledException, ServiceProviderException {
        UserDTO user = ServiceFactory.profileService().findProfileByLogin(login);
        if (TaLdapManager.isEnabled()) {
            authenticateWithDirectory(login, password);
            // The directory check runs first, so an unknown login with a wrong directory password
            // gets InvalidCredentialsException, not LDAPRegisterDisabledException.
            if (user == null) {
                throw new LDAPRegisterDisabledException("The directory login " + login + " has no profile.");
            }
        } else if (user == null || password == null
                || !user.validPassword(PasswordUtilsFactory.password().encryptPassword(password))) {
            throw new InvalidCredentialsException("Wrong login or password for " + login + ".");
        }
        // Reached only with accepted credentials, so a disabled or deleted account is reported
        // only after the password passes.
        checkAccount(user);
        loadPrivileges(user);
        return user;
    }

    private static void authenticateWithDirectory(String login, String password) throws InvalidCredentialsException,
            DirectoryServicesException {
        try {
            TaLdapManager.authenticate(login, password);
        } catch (AuthenticationException e) {
            throw new InvalidCredentialsException("The directory rejected the login " + login + ".");
        } catch (CommunicationException e) {
            throw new DirectoryServicesUnavailableException("The directory cannot be reached.", e);
        } catch (ServiceUnavailableException e) {
            throw new DirectoryServicesUnavailableException("The directory cannot be reached.", e);
        } catch (NamingException e) {
            throw new DirectoryServicesException("The directory failed the login " + login + ".", e);
        }
    }
}
