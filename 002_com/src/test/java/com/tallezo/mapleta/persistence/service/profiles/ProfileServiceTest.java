/*
 * Checks user-profile lookups and password checks against a seeded database. A password is checked
 * by encrypting the candidate with the factory's password utility and passing the result to
 * validPassword. The stored value and the candidate must therefore go through the same encryption.
 * createProfile is given a plain password, and the stored profile must accept its encrypted form.
 * Lookups by login, email, student id and id must all resolve to the same user.
 */
package com.tallezo.mapleta.persistence.service.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.auth.utilities.password.PasswordUtilsFactory;

import java.util.UUID;

import org.junit.Test;

/**
 * User lookup and login validation through the profile service, against the database the db.*
 * system properties name.
 */
public class ProfileServiceTest {

    private final IProfileServiceProvider profiles = ServiceFactory.profileService();

    /**
     * Produces the encrypted form that validPassword compares against.
     */
    private static String encrypt(String password) {
        return PasswordUtilsFactory.password().encryptPassword(password);
    }

    @Test
    public void seededAdministratorLogsInWithItsPasswordOnly() throws Exception {
        UserDTO admin = profiles.findProfileByLogin("admin");
        // Relies on seed data: the administrator row has id 1.
        assertEquals(1L, admin.getId());
        assertTrue(admin.validPassword(encrypt("admin")));
        // Case matters: the encrypted form of a differently cased password must not match.
        assertFalse(admin.validPassword(encrypt("Admin")));
    }

    @Test
    public void createdProfileIsFoundByEveryLookupWithItsPasswordEncrypted() throws Exception {
        String name = "u" + UUID.randomUUID();
        UserDTO user = new UserDTO();
        user.setUid(name);
        user.setGivenName("Ada");
        user.setSn("Lovelace");
        user.setEmail(name + "@localhost");
        user.setStudentID(name);
        user.setUserPassword("secret");
        // createProfile fills in the id on this DTO, which the lookups below compare against.
        profiles.createProfile(user);

        UserDTO found = profiles.findProfileByLogin(name);
        assertEquals(user.getId(), found.getId());
        assertTrue(found.validPassword(encrypt("secret")));
        assertEquals(user.getId(), profiles.findProfileByEmailAddress(name + "@localhost").getId());
        assertEquals(user.getId(), profiles.findProfileByStudentId(name).getId());
        assertEquals(name, profiles.findProfileById(user.getId()).getUid());
    }

    @Test
    public void savingAStoredProfileUpdatesItsRow() throws Exception {
        // Re-reads the profile so that the save works on the stored state rather than on the DTO
        // given to createProfile.
        UserDTO user = profiles.findProfileById(createUser().getId());
        user.setGivenName("Changed");
        profiles.save(user);
        assertEquals("Changed", profiles.findProfileById(user.getId()).getGivenName());
    }

    @Test
    public void unknownLoginGivesNoProfile() throws Exception {
        // An unknown login gives null rather than an exception.
        assertNull(profiles.findProfileByLogin("nobody-" + UUID.randomUUID()));
    }

    @Test(expected = ServiceProviderException.class)
    public void blankLoginIsRejected() throws Exception {
        // A login made only of spaces throws instead of returning null.
        profiles.findProfileByLogin("  ");
    }

    /** A new student profile with a unique login. */
    static UserDTO createUser() throws ServiceProviderException {
        String name = "u" + UUID.randomUUID();
        UserDTO user = new UserDTO();
        user.setUid(name);
        user.setGivenName("Test");
        user.setSn("User");
        user.setEmail(name + "@localhost");
        user.setStudentID(name);
        user.setUserPassword("pw");
        return ServiceFactory.profileService().createProfile(user);
    }
}
