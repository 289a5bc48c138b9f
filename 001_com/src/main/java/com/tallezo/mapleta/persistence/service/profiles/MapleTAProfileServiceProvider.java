package com.tallezo.mapleta.persistence.service.profiles;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.ldap.TaLdapManager;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.UserDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.role.IRoleServiceProvider;
import com.tallezo.mapleta.persistence.service.roster.beans.UserAndRole;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.RoleDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.session.auth.AbstractAuth;
import com.tallezo.mapleta.session.auth.SecurityService;
import com.tallezo.mapleta.session.auth.SecurityServiceFactory;
import com.tallezo.mapleta.session.auth.utilities.password.IPasswordUtils;
import com.tallezo.mapleta.session.auth.utilities.password.PasswordUtilsFactory;
import com.tallezo.mapleta.session.privilege.Privilege;
import com.tallezo.mapleta.useradmin.struts.actionform.UserEditActionForm;
import com.tallezo.mapleta.utilities.users.UserFilter;
import com.tallezo.mapleta.utilities.velocity.IVelocityServiceProvider;
import com.tallezo.mapleta.utilities.velocity.VelocityServiceProviderFactory;

import edu15.Properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Database layer MapleTA profile service provider 
 *
 */
public class MapleTAProfileServiceProvider extends BaseServiceProvider implements IProfileServiceProvider
{

    protected static Log logger = LogFactory.getLog(MapleTAProfileServiceProvider.class);
    /**
     * Every DAO call in this class goes through this field. setDAO fills it, so it must have run
     * before any method here is used.
     */
    UserDAO dao;
    private String loginField = null;
    /**
     * Stored, after encryption, for directory users created with no password of their own.
     */
    public static final String DEFAULT_DB_PASSWORD_FOR_LDAP_USERS = "from-directory";

    /**
     * Creates the provider over the given DAO.
     */
    public MapleTAProfileServiceProvider(GenericDAO dao)
    {
        super(dao);
        // Read once at construction, defaulting to "uid". It is used only by
        // isProfileExist(String).
        this.setLoginField(Constants.getProperty("AuthenticationBean-LoginField", "uid"));
    }

    protected GenericDAO dao()
    {
        return dao;
    }

    protected void setDAO(GenericDAO dao)
    {
        // A DAO that is not a UserDAO fails here with ClassCastException.
        this.dao = (UserDAO)dao;
    }



    /*
     -----------------------------------
     -----------------------------------
     -----------------------------------
     Implements IProfileServiceProvider
     -----------------------------------
     -----------------------------------
     -----------------------------------
     */

    /**
     * Creates a single MapleTA profile.
     *
     * @param userDTO The MapleTA profile to save in the persistence system.
     */
    @Override
    public UserDTO createProfile(final UserDTO userDTO) throws ServiceProviderException
    {

        // Both createProfiles overloads call this while their own transaction is already open.
        // This begin, commit and rollback then run inside theirs, and ServiceFactory decides how
        // they nest.
        ServiceFactory.beginTransaction();
        try
        {
            final SecurityService securityServiceProvider = SecurityServiceFactory.service();
            // Synchronize runs before the defaults. assignDefaultProfileProperties then overwrites
            // disabled, deleted, challenge and response whatever synchronize set, and keeps
            // validated only if it is non-null.
            securityServiceProvider.synchronize(userDTO);

            assignDefaultProfileProperties(userDTO);

            // This must run before encryptProfilePassword, which skips null or empty passwords.
            // Done later, the placeholder would be stored unencrypted. With LDAP enabled, a
            // profile with no password stores the encrypted form of
            // DEFAULT_DB_PASSWORD_FOR_LDAP_USERS.
            if(TaLdapManager.isEnabled() && (userDTO.getUserPassword() == null || userDTO.getUserPassword().isEmpty()))
            {
                userDTO.setUserPassword(DEFAULT_DB_PASSWORD_FOR_LDAP_USERS);
            }
            // The DTO's password is replaced in place by its encrypted form. Passing the same DTO
            // through createProfile twice would encrypt the already encrypted value.
            encryptProfilePassword(userDTO);
            dao.save(userDTO);

            // Privileges are saved after the user row in the same transaction, so a failure here
            // also rolls back the saved user. getPrivileges() must be non-null, as
            // assignDefaultProfileProperties already requires.
            ServiceFactory.privilegesService().save(userDTO.getPrivileges());

            ServiceFactory.commitTransaction();
        }
        catch(final Exception e)
        {
            ServiceFactory.rollbackTransaction();
            logger.error(e);
            throw new ServiceProviderException(e);
        }

        return userDTO;
    }




    /**
     * Creates a collection of MapleTA profiles.
     *
     * @param profiles A collection containing the profiles to save in the persistence system.
     */
    @Override
    public void createProfiles(final Set<UserDTO> profiles) throws ServiceProviderException
    {
        ServiceFactory.beginTransaction();
        try
        {
            // A null or empty set still begins and commits an empty transaction.
            if ((profiles != null) && (profiles.size() > 0))
            {
                for (final UserDTO userDTO : profiles)
                {
                    createProfile(userDTO);
                }
            }

            ServiceFactory.commitTransaction();
        }
        catch(final Exception e)
        {
            ServiceFactory.rollbackTransaction();
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Creates a collection of MapleTA profiles.
     *
     * @param profiles A set of UserEditActionForm objects representing the profiles.
     * @return A list of UserAndRole objects, each the transaction result of creating a profile (the UserDTO)
     * and the profile's role (Role).
     */
    @Override
    public List<UserAndRole> createProfiles(final Set<UserEditActionForm> profiles,
                                            final boolean notifyUser)
            throws ServiceProviderException
    {
        // The server URL is read once before any work and is used for every notification email.
        String url = GatewayService.getServerURL().toString();

        final IRoleServiceProvider roleService =
                ServiceFactory.roleService();

        List<UserAndRole> newProfiles = new ArrayList<UserAndRole>();
        ServiceFactory.beginTransaction();
        try
        {

            for (UserEditActionForm uaf : profiles)
            {
                final UserDTO clone = new UserDTO();
                // Matching bean properties are copied from the form onto a fresh DTO.
                // createProfile encrypts only this clone's password, so the form keeps the value
                // as entered, and that form is what the notification template receives.
                BeanUtils.copyProperties(clone, uaf);
                final Role role = Role.getRole(uaf.getRole());
                // Role defaults replace any privileges copied from the form.
                clone.setPrivileges(Privilege.getDefaultPrivilegesForRole(role.toString()));

                PrivilegesDTO privilegesDTO = clone.getPrivileges();


                RoleDTO roleDTO = roleService.findByName(role.toString());
                // Setting a role with a non-zero id here stops assignDefaultProfileProperties from
                // replacing it with STUDENT. A null role or one with id 0 still falls back to
                // STUDENT.
                privilegesDTO.setRoleDTO(roleDTO);

                final UserDTO newProfile = this.createProfile(clone);

                /*
                 * Add new profile to create list. Set new profile's ID. 
                 */
                newProfiles.add(new UserAndRole( newProfile, Role.getRole(uaf.getRole()) ));
                // The generated id is written back onto the caller's form inside the transaction.
                // If a later profile fails and everything rolls back, earlier forms keep ids that
                // were never committed.
                uaf.setId(newProfile.getId());
            }

            ServiceFactory.commitTransaction();
        }
        catch(final Exception e)
        {
            // Unlike the other methods, this rollback path does not log the exception.
            ServiceFactory.rollbackTransaction();
            throw new ServiceProviderException(e);
        }

        /*
         * Fire the emails off AFTER we successfully complete our transaction.
         */
        try
        {
            // Mail goes out only after the commit, so a rolled-back batch sends nothing. A mail
            // failure still throws, even though every profile is already committed. The remaining
            // users are not notified and the result list is not returned.
            if(notifyUser)
            {
                Iterator<UserEditActionForm> iter = profiles.iterator();
                UserEditActionForm uaf;
                while(iter.hasNext()){
                    uaf = iter.next();
                    notifyUserOfNewProfile(uaf, url);
                }
            }
        }
        catch(final Exception e)
        {
            throw new ServiceProviderException(e);
        }

        return newProfiles;
    }

    /**
     * Deletes a MapleTA profile.
     *
     * @param profile The profile to delete in the persistence system.
     */
    @Override
    public void deleteProfile(final UserDTO profile) throws ServiceProviderException
    {
        ServiceFactory.beginTransaction();
        try
        {
            // Rows keyed by the user id are removed before the user itself, item grades before
            // items. All of this shares one transaction, so any failure restores them together.
            ServiceFactory.answerSheetItemGradeService().deleteByUserId(profile.getId());
            ServiceFactory.answerSheetItemService().deleteByUserId(profile.getId());
            ServiceFactory.testRecordService().deleteByUserId(profile.getId());
            ServiceFactory.externalTestRecordService().deleteByUserId(profile.getId());
            ServiceFactory.assignmentPermissionService().deleteByUserId(profile.getId());
            ServiceFactory.privilegesService().deleteByUserId(profile.getId());

            this.delete(profile);

            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("Deleting user with login '%s'", profile.getUid()));
            }

            ServiceFactory.commitTransaction();
        }
        catch(final Exception e)
        {
            ServiceFactory.rollbackTransaction();
            logger.error(e);
            throw new ServiceProviderException(e);
        }

    }

    /**
     * Deletes a collection of MapleTA profiles. If profiles do not exist, exception will be thrown and no profiles will be delete. 
     * Callers will need to ensure that profiles exist.
     *
     * @param profiles A collection object containing the profiles to delete.
     * @throws ServiceProviderException
     */
    @Override
    public void deleteProfiles(final Collection<UserDTO> profiles) throws ServiceProviderException
    {
        try
        {
            // Unlike deleteProfile, this opens no transaction here and removes none of the rows
            // keyed by user id. It deletes only what the DAO deletes for the collection.
            dao.delete(profiles);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Update a MapleTA profile.
     *
     * @param profile The profile to update in the persistence system.
     */
    @Override
    public void updateProfile(final UserDTO profile) throws ServiceProviderException
    {
        ServiceFactory.beginTransaction();
        try
        {
            // The password is saved exactly as the DTO holds it. Unlike createProfile, nothing is
            // encrypted or defaulted here.
            dao.save(profile);

            ServiceFactory.privilegesService().save(profile.getPrivileges());

            ServiceFactory.commitTransaction();
        }
        catch (final Exception e)
        {
            ServiceFactory.rollbackTransaction();
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Retrieves a MapleTA profile given its login.
     *
     * @return The profile whose login matches the given login, null otherwise.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileByLogin(final String login) throws ServiceProviderException
    {
        // A null, empty or whitespace-only login is rejected before any lookup. The message names
        // retrieveUserRecord, not this method.
        if ((login == null) || (login.trim().length() == 0))
        {
            final String errorMessage = getMessage("ERROR_ARGUMENTS_UID",
                    new Object[] {this.getClass().getName()+".retrieveUserRecord(String uid)"});
            logger.error(errorMessage);
            throw new ServiceProviderException(errorMessage);
        }

        try
        {
            final SecurityService securityServiceProvider = SecurityServiceFactory.service();
            // The login property is looked up on every call and compared case-insensitively, so
            // "UID" and "uid" both select the uid lookup.
            String loginField = securityServiceProvider.lookupLoginPropertyName();

            if (loginField.equalsIgnoreCase(AbstractAuth.LoginField.UID.toString()))
            {
                return findProfileByUid(login);
            }
            else if (loginField.equalsIgnoreCase(AbstractAuth.LoginField.EMAIL.toString()))
            {
                return findProfileByEmailAddress(login);
            }
            else if (loginField.equalsIgnoreCase(AbstractAuth.LoginField.STUDENT_ID.toString()))
            {
                return findProfileByStudentId(login);
            }
            else
            {
                // This is thrown inside the try, so the catch below wraps it in a second
                // ServiceProviderException.
                final String errorMessage = getMessage("ERROR_MISSING_LOGIN_FIELD_MAPPING", new Object[0]);
                logger.error(errorMessage);
                throw new ServiceProviderException(errorMessage);
            }
        }
        catch(final Exception e)
        {
            // Every failure, including the unmapped-field error above, is printed, logged and
            // rewrapped.
            e.printStackTrace();
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Retrieves a MapleTA profile given its student id.
     *
     * @param studentId The student id associated with the profile.
     * @return The profile whose student id matches the given one, null otherwise.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileByStudentId(final String studentId) throws ServiceProviderException
    {
        try
        {
            return dao.findByStudentId(studentId);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException("An unexpected error has occurred while searching for a profile.", e);
        }
    }

    /**
     * Retrieves a MapleTA profile give its unique identifier.
     *
     * @param profileId The unique identifier of the profile.
     * @return The profile associated with the given id, null otherwise.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileById(final long profileId) throws ServiceProviderException
    {
        try
        {
            return dao.findByID(profileId);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException("An unexpected error has occurred while searching for a profile.", e);
        }
    }

    /**
     * Retrieves a collections of MapleTA profiles give the unique identifiers.
     *
     * @param profileIds The unique identifier of the profiles.
     * @return The profiles associated with the given ids, an empty list if no ids are given.
     * @throws ServiceProviderException
     */
    @Override
    public List<UserDTO> findProfilesById(final Long[] profileIds) throws ServiceProviderException
    {
        // A null or empty id array returns a new empty list without touching the DAO.
        if ((profileIds == null) || (profileIds.length == 0))
            return new ArrayList<UserDTO>();

        try
        {
            return dao.findByIds(profileIds);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public String getSessionIdById(long id) throws ServiceProviderException
    {
        try
        {
            return dao.getSessionIdById(id);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    public void setSessionClassId(long id, long classId) throws ServiceProviderException
    {
        try
        {
            dao.setSessionClassId(id, classId);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Retrieves the profile with the given uid that has the given role in the class.
     *
     * @return The profile, null when the class has no such member.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileInClass(String uid, long classID, int role) throws ServiceProviderException
    {
        try
        {
            return dao.findProfileInClass(uid, classID, role);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException("An unexpected error has occurred while searching for a profile.", e);
        }
    }

    /**
     * Retrieves a MapleTA profile give its email.
     *
     * @param emailAddress The email address associated with the profile.
     * @return The profile associated with the given email address, null otherwise.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileByEmailAddress(final String emailAddress) throws ServiceProviderException
    {
        try
        {
            return dao.findByEmail(emailAddress);
        }
        catch(final DAOException e)
        {
            logger.error(e);
            throw new ServiceProviderException("An unexpected error has occurred while searching for a profile.", e);
        }
    }

    /**
     * Retrieves a MapleTA profile give its user id.
     *
     * @param uid The id associated with the profile.
     * @return The profile associated with the given id, null otherwise.
     * @throws ServiceProviderException
     */
    @Override
    public UserDTO findProfileByUid(final String uid) throws ServiceProviderException
    {
        try
        {
            final SecurityService securityServiceProvider = SecurityServiceFactory.service();
            // Whether the uid match ignores case is decided by the security service on each call.
            return dao.findByUid(uid, securityServiceProvider.isLoginCaseSensitive());
        }
        catch(final Exception e)
        {
            logger.error(e);
            throw new ServiceProviderException("An unexpected error has occurred while searching for a profile.", e);
        }
    }

    /**
     * Retrieves the login name based on the profile information.
     *
     * @param profile The profile to read the login property from.
     * @return The value of the profile's login property.
     * @throws ServiceProviderException
     */
    @Override
    public String findLoginFromProfile(final UserDTO profile) throws ServiceProviderException
    {
        validateEntity(profile, this.getClass().getName()+".findLoginFromProfile(Object profile)");

        try
        {
            SecurityService securityServiceProvider = SecurityServiceFactory.service();
            final String propertyName = securityServiceProvider.lookupLoginPropertyName();
            // The login property must be a readable bean property of the DTO. The detailed message
            // goes only to the log, and the caller gets the generic text.
            if (!PropertyUtils.isReadable(profile, propertyName))
            {
                final String errorMessage = getMessage("ERROR_PROPERTY_UID_NOT_EXIST_IN_BEAN",
                        new Object[] {propertyName, profile.getClass().getName(),
                        this.getClass().getName()+".findLoginFromProfile(Object profile)"});

                logger.error(errorMessage);
                throw new ServiceProviderException("An unexpected error has occurred while looking up the profile property name used as a unique identifier. Please review the service provider log for more details.");
            }

            final Object property = PropertyUtils.getProperty(profile, propertyName);

            // A null property value throws NullPointerException here, which the catch turns into
            // the generic exception.
            return property.toString();

        }
        catch(Exception e)
        {
            // This also rewraps the ServiceProviderException thrown above for an unreadable
            // property.
            throw new ServiceProviderException("An unexpected error has occurred while looking up the profile property name used as a unique identifier. Please review the service provider log for more details.", e);
        }
    }

    /**
     * Marks an array of profile identifiers as deleted.
     *
     * @param profiles The array of profile identifiers to mark as deleted.
     */
    public void markProfilesAsDeleted(final Long[] profiles) throws ServiceProviderException
    {
        this.updateProfilesDeletedProperty(profiles, true);
    }

    /**
     * Marks an array of profile identifiers as undeleted.
     *
     * @param profiles The array of profile identifiers to mark as undeleted.
     */
    public void markProfilesAsActive(final Long[] profiles) throws ServiceProviderException
    {
        this.updateProfilesDeletedProperty(profiles, false);
    }

    /**
     * Verifies if to profile is granted the specific privilege.
     *
     * @param profileId The identifier of the profile should verify if privilege is granted.
     */
    public boolean isProfileGrantedPrivilege(final long profileId, final Privilege privilege) throws ServiceProviderException
    {
        try
        {
            final PrivilegesDTO dto = ServiceFactory.privilegesService().findByUserId(profileId);

            // A privilege not listed below returns false. A user with no privileges row throws
            // NullPointerException, which is wrapped.
            if (privilege == Privilege.DELETE_CLASS)
            {
                return dto.getDeleteclass();
            }
            else if (privilege == Privilege.DELETE_USER)
            {
                return dto.getDeleteuser();
            }
            else if (privilege == Privilege.INSERT_CLASS)
            {
                return dto.getInsertclass();
            }
            else if (privilege == Privilege.INSERT_USER)
            {
                return dto.getInsertuser();
            }
            else if (privilege == Privilege.MODIFY_CLASS)
            {
                return dto.getModifyclass();
            }
            else if (privilege == Privilege.MODIFY_USER)
            {
                return dto.getModifyuser();
            }
            else if (privilege == Privilege.VIEW_CLASS)
            {
                return dto.getViewclass();
            }
            else if (privilege == Privilege.VIEW_USER)
            {
                return dto.getViewuser();
            }

            return false;

        }
        catch(Exception e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Updates an array of profile identifiers with a new deleted property value.
     *
     * @param profiles The array of profile identifiers to updates.
     * @param deletedFlag Whether the profiles are to be marked as deleted.
     */
    private void updateProfilesDeletedProperty(final Long[] profiles, final boolean deletedFlag) throws ServiceProviderException
    {
        // The stored flag is the enum constant's ordinal, cast to short. Reordering or inserting
        // constants in USER_SEARCH_DELETED_FILTER changes the value written here. It would no
        // longer match rows already stored or the test in isProfileDeleted.
        final Short deleted = (deletedFlag) ?
                (short) com.tallezo.mapleta.useradmin.Constants.USER_SEARCH_DELETED_FILTER.DELETE.ordinal() :
                    (short) com.tallezo.mapleta.useradmin.Constants.USER_SEARCH_DELETED_FILTER.ACTIVE.ordinal();

                try
                {
                    dao.updateDeletedByIds(profiles, deleted);
                }
                catch (DAOException e)
                {
                    throw new ServiceProviderException(e);
                }
    }

    /**
     * Find profiles that do not meet the uniqueless requirement.
     *
     * @param uid The user id value used to search profiles.
     * @param email The email value used to search profiles.
     * @param studentID The student id value used to search profiles.
     */
    @Override
    public List<UserDTO> findNonUniqueProfiles(final String uid, final String studentID, final String email) throws ServiceProviderException
    {
        try
        {
            return dao.findNonUniqueProfiles(uid, studentID, email);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }

    }

    private void setLoginField(String loginField)
    {
        this.loginField = loginField;
    }

    /**
     * Check to see if profile already exists
     *
     * @param login User login
     * @throws ServiceProviderException 
     */
    @Override
    public boolean isProfileExist(String login) throws ServiceProviderException
    {
        try
        {
            // Uses the field name read once in the constructor from
            // "AuthenticationBean-LoginField". findProfileByLogin and findLoginFromProfile instead
            // ask the security service on every call, so the two can disagree if those settings
            // differ.
            return dao.isProfileExist(loginField, login);
        }
        catch(DAOException e)
        {
            // The failure is logged at debug level only, then wrapped.
            logger.debug(e);
            throw new ServiceProviderException(e);
        }
    }


    /**
     * Confirms if a profile is marked as deleted.
     *
     * @param profile The profile to verify.
     * @throws ServiceProviderException
     */
    public boolean isProfileDeleted(final UserDTO profile) throws ServiceProviderException
    {
        // A null profile fails with a CRITICAL ERROR_ARGUMENTS exception before the flag is read.
        validateEntity(profile, this.getClass().getName()+".isProfileDeleted(Object object)");

        // Compares against the same ordinal that updateProfilesDeletedProperty writes. A null
        // deleted value throws NullPointerException, which is not wrapped here.
        return (((UserDTO)profile).getDeleted().shortValue() == (short) com.tallezo.mapleta.useradmin.Constants.USER_SEARCH_DELETED_FILTER.DELETE.ordinal());
    }

    protected void validateEntity(final UserDTO entity, final String qualifiedName) throws ServiceProviderException
    {
        // Null is the only check. A profile with unset fields passes.
        if (entity == null)
        {
            final String errorMessage = getMessage("ERROR_ARGUMENTS",
                    new Object[] {qualifiedName});

            logger.error(errorMessage);

            throw new ServiceProviderException(errorMessage, ServiceProviderException.EXCEPTION_TYPE.CRITICAL,
                    ServiceProviderException.EXCEPTION_CODE.ERROR_ARGUMENTS);
        }
    }


    /**
     * Assigns default profile properties when unassigned for only the MapleTA profile service.
     *
     * @param userDTO The profile to set default properties on.
     */
    protected void assignDefaultProfileProperties(final UserDTO userDTO) throws ServiceProviderException
    {
        // Disabled and deleted are always reset to 0, and challenge and response to empty,
        // whatever the caller supplied.
        userDTO.setDisabled((short) 0);
        userDTO.setDeleted((short) 0);
        if (userDTO.getValidated() == null)
        {
            // A missing validated flag becomes true when LDAP is enabled or user validation is not
            // required, and false otherwise.
            userDTO.setValidated(TaLdapManager.isEnabled() || !Properties.REQUIRE_USER_VALIDATION);
        }
        userDTO.setChallenge("");
        userDTO.setResponse("");

        userDTO.setStudentID(userDTO.getStudentID());
        // View and modify user are always granted to every new profile.
        userDTO.getPrivileges().setViewuser(true);
        userDTO.getPrivileges().setModifyuser(true);

        final PrivilegesDTO privilegesDTO = userDTO.getPrivileges();
        // A role id of 0 counts as unassigned, just like a null role.
        if ((privilegesDTO.getRoleDTO() == null) || (privilegesDTO.getRoleDTO().getId() == 0))
        {
            try
            {
                privilegesDTO.setRoleDTO(ServiceFactory.roleService().findByName(Role.STUDENT.toString()));
            }
            catch(final Exception e)
            {
                throw new ServiceProviderException(e);
            }
        }
    }

    /**
     * Encrypts the profile password when one is set.
     *
     * @param userDTO The profile whose password is encrypted.
     */
    protected void encryptProfilePassword(final UserDTO userDTO) throws ServiceProviderException
    {
        try
        {
            // Null or empty passwords are left as they are. With LDAP disabled, an empty password
            // is saved empty.
            if ((userDTO.getUserPassword() != null) && (userDTO.getUserPassword().length() > 0))
            {
                final IPasswordUtils passwordUtils = PasswordUtilsFactory.password();
                String encryptedPassword = passwordUtils.encryptPassword(userDTO.getUserPassword());
                userDTO.setUserPassword(encryptedPassword);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Sends an email to a user to notify them a new account has been created for them.
     *
     * @param uaf The profile data.
     */
    @Override
    public void notifyUserOfNewProfile(UserEditActionForm uaf, String url) throws ServiceProviderException {
        try {
            IMailSender mailSender = MailSenderFactory.sender();
            IVelocityServiceProvider velocityServiceProvider = VelocityServiceProviderFactory.service();
            velocityServiceProvider.setTemplateName("ProfileCreate_Email_Body.vm");
            velocityServiceProvider.addProperty("UserActionForm", uaf);
            velocityServiceProvider.addProperty("url", url);
            // The body is rendered twice with the same provider, plain text first. messageFormat
            // is overwritten for the HTML pass, and the HTML body is built only when the sender
            // accepts it.
            velocityServiceProvider.addProperty("messageFormat", "text");
            mailSender.setTextMessage(velocityServiceProvider.applyTemplate());

            if (!mailSender.isTextOnly()) {
                velocityServiceProvider.addProperty("messageFormat", "text/html");
                mailSender.setHtmlMessage(velocityServiceProvider.applyTemplate());
            }

            // Set the email subject. 
            velocityServiceProvider.setTemplateName("ProfileCreate_Email_Subject.vm");
            String subject = velocityServiceProvider.applyTemplate();
            mailSender.setSubject(subject);

            // The recipient is the form's email field.
            mailSender.setToAddress(uaf.getEmail());
            mailSender.send();
        } catch (Exception e) {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Creates and returns a student id for a user based on their
     * uid (login)
     * @param uid user's login
     *
     * @return The newly created student id.
     */
    @Override
    public String getStudentID(final String uid)
    {
        // Plain concatenation. For example, a null uid yields "null" followed by the suffix.
        return uid + Constants.EMPTY_STUDENTID_SUFFIX;
    }

    /**
     * Creates and returns an email for a user based on their
     * uid (login)
     * @param uid user's login
     *
     * @return The newly created email.
     */
    @Override
    public String getEmail(final String uid)
    {
        // Plain concatenation, so the result is the uid followed by the suffix, and a null uid
        // yields "null" plus the suffix.
        return uid + Constants.EMPTY_EMAIL_SUFFIX;
    }

    /**
     * Retrieves all the users whose login starts with a given prefix,
     * filtered by the given enabled flag.
     * 
     * @param startsWith The first few characters of the users login to match against.
     * @param enabled The flag passed on to the user search.
     */
    public List<UserDTO> getUsersStartingWith(String startsWith, Boolean enabled) throws ServiceProviderException
    {
        try
        {
            return dao.getUsersStartingWith(startsWith, enabled);
        }
        catch(DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Verifies if profile exists.
     *
     * @param id The user identifier to look up.
     */
    public boolean isProfileExist(final long id) throws ServiceProviderException
    {
        try
        {
            return dao.isProfileExist(id);
        }
        catch(DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Find user logins using user id for users in a given class.
     * 
     * @param userIds The array of profile identifiers.
     * @param classId Id of class in which list of users is to be searched. 
     * 
     * @return List<String> List of user logins that will match user ids provided 
     *         and for users in a given class.
     */
    @Override
    public List<String> findUidsByIdsInClass(final Long[] userIds, final long classId) throws ServiceProviderException
    {
        try
        {
            return dao.findUidsByIdsInClass(userIds, classId);
        }
        catch(DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds matching profiles in the user table by various 
     * characteristics. 
     * 
     * @param exact Exact values of fields.
     * @param anywhere Field values we can match anywhere in the string.
     * @param start Field values we must match at the beginning of the string. 
     * @param end Field values we must match at the end of the string.
     * 
     * @return List of profile DTO objects is returned. Returns empty list
     * if no matching records were found.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<UserDTO> userSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
            Map<String, String> end) throws ServiceProviderException
    {
        try
        {
            return dao.userSearch(exact, anywhere, start, end);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }

    }

    @Override
    public List<Long> userIdSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start,
            Map<String, String> end) throws ServiceProviderException{

        try
        {
            return dao.userIdSearch(exact, anywhere, start, end);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds matching users  by profile example. 
     * 
     * @param userExample The user profile example.
     * @param matchCase Indicates whether to match string case: Y/N
     * @param queryType The type of query to run: MATCH, STARTS, ENDS, ANYWHERE.
     *
     * @return List of profile DTO objects is returned. Returns empty list
     *         if no matching records were found.
     */
    @Override
    public List<UserDTO> getUsersByExample(UserDTO userExample, boolean matchCase, DAOManagerConstants.QUERY_MODE queryType) throws ServiceProviderException 
    {
        try
        {
            return dao.getUsersByExample(userExample, matchCase, queryType);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds users with a specific role in a specific class, where the role
     * is defined using the numeric STUDENT, PROCTOR, INSTRUCTOR, and ADMIN
     * constants. 
     * 
     * @param classId The class from which to select the users.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * @param userFilter The type of users to return (active, deleted, or all).
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     */
    @Override
    public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roleIds, UserFilter userFilter) throws ServiceProviderException
    {
        try
        {
            return dao.findActiveUsersByRole(classId, roleIds, userFilter);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Counts users with a specific role in a specific class, where the role
     * is defined using the numeric STUDENT, PROCTOR, INSTRUCTOR, and ADMIN
     * constants. 
     * 
     * @param classId The class from which to select the users.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * @param userFilter The type of users to count (active, deleted, or all).
     * 
     * @return A count of users is returned, or zero if no users
     * were found.
     */
    @Override
    public int countActiveUsersByRole(long classId, List<Short> roleIds, UserFilter userFilter) throws ServiceProviderException
    {

        try
        {
            return dao.countActiveUsersByRole(classId, roleIds, userFilter);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds users with a specific role in a specific class, where the role
     * is defined using the numeric STUDENT, PROCTOR, INSTRUCTOR, and ADMIN
     * constants. 
     * 
     * @param classId The class from which to select the users.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     * @throws ServiceProviderException 
     */
    public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roleIds) throws ServiceProviderException
    {
        try
        {
            return dao.findActiveUsersByRole(classId, roleIds);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds users with grades in a specific class and list of assignments, 
     * and also with a specific role in the class. 
     * 
     * @param classId The class from which to select the users.
     * @param assignIds A list of assignments to look for.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     */
    @Override
    public List<UserDTO> findUsersWithGrades(long classId, Long[] assignIds, List<Short> roleIds, UserFilter userFilter,
            Long startListIndex, Long endListIndex, int includeDeletedUsers) throws ServiceProviderException
            {
        try
        {
            // The int flag becomes two DAO arguments. 0 gives (true, null), 2 gives (false,
            // Boolean.FALSE), and 1 or any other value gives (false, null). Only 0 and 2 are
            // singled out, so a new flag value behaves like 1.
            return dao.findUsersWithGrades(classId, assignIds, roleIds, userFilter, startListIndex, endListIndex, includeDeletedUsers == 0,  (includeDeletedUsers == 2)? Boolean.valueOf(false) : null);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
            }

    /**
     * Counts all active users with grades in a specific class and list of assignments, 
     * and also with a specific role in the class. 
     * 
     * @param classId The class from which to select the users.
     * @param assignIds A list of assignments to look for.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * 
     * @return The number of matching users.
     */
    @Override
    public int countUsersWithGrades(long classId, Long[] assignIds, List<Short> roleIds, UserFilter userFilter,
            Long startListIndex, Long endListIndex, int includeDeletedUsers) throws ServiceProviderException
            {
        try
        {
            // Same includeDeletedUsers mapping as findUsersWithGrades: 0 gives (true, null), 2
            // gives (false, false), and anything else gives (false, null). Keep the two methods in
            // step so counts match the lists they page.
            return dao.countUsersWithGrades(classId, assignIds, roleIds, userFilter, startListIndex, endListIndex, includeDeletedUsers == 0,  (includeDeletedUsers == 2)? Boolean.valueOf(false) : null);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
            }

    /**
     * Finds users with grades for given assignment id in a class with given class id. 
     * 
     * @param assignId id of the assignment for which users with grades will have to be found.
     * @param classId id of the class from which users with grades will have to be found.
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     */
    @Override
    public List<UserDTO> findUsersWithGradesInAssignment(long assignId, long classId) throws ServiceProviderException
    {
        try
        {
            return dao.findUsersWithGradesInAssignment( assignId, classId);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds users with a specific role in a specific class, where the role
     * is defined using the numeric STUDENT, PROCTOR, INSTRUCTOR, and ADMIN
     * constants. 
     * 
     * @param classId The class from which to select the users.
     * @param roleIds An array of Role constants to choose corresponding
     * roles from the list.
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     */
    public List<UserDTO> findUsersByRole(long classId, List<Short> roleIds) throws ServiceProviderException
    {
        try
        {
            return dao.findUsersByRole(classId, roleIds);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * Finds users with a specific role in a specific class, where the role
     * is defined using the numeric STUDENT, PROCTOR, INSTRUCTOR, and ADMIN
     * constants. 
     * 
     * @param classId The class from which to select the users.
     * @param roleId The Role constant of the users to select.
     * 
     * @return A list of UserDTOs is returned, or an empty list if no users
     * were found.
     */
    public List<UserDTO> findUsersByRole(long classId, short roleId) throws ServiceProviderException
    {
        try
        {
            return dao.findUsersByRole(classId, roleId);
        }
        catch (DAOException e)
        {
            throw new ServiceProviderException(e);
        }
    }
}
