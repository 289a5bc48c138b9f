/*
 * Drives one hotfix run: the constructor parses the command line, creates the log and backup
 * folders and loads the hotfix definition, and Run then carries out the steps in a fixed order.
 * Run locates Tomcat, checks that the deployed version matches the hotfix, and finds the Maple
 * T.A. folder, where it opens the history log. It then checks the current install state and
 * validates every file spec before making any change. Last, it backs up (plain installs only) and
 * then installs or reverts. The parsed arguments, the definition and the Maple T.A. manager sit in
 * static fields, so Main and MapleTAInstallationManager read them through the static getters. The
 * constructor must therefore finish before Run or the getters are used.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * The primary class responsible for driving hotfix installation. 
 * Calling applications can instantiate and initialize this class, then call the Run method to process the hotfix installation.
 * 
 */
public class Installer {
    
    /**
     * Static fields, so a second Installer overwrites them; the constructor sets the first two and
     * Run sets mapleTAInstallationManager.
     */
    private static CommandLineInfo commandLineInfo;
    private static HotfixDef hotfixDef;
    /**
     * Stays null until Run's first step, so every later step in Run depends on that step having
     * run.
     */
    private TomcatInstallationManager tomcatInstallationManager;
    private static MapleTAInstallationManager mapleTAInstallationManager;
    
    public static CommandLineInfo getCommandLineInfo() {
        return commandLineInfo;
    }
    public static HotfixDef getHotfixDef() {
        return hotfixDef;
    }
    
    /**
     * These three getters dereference the static fields, so they need a constructor to have
     * succeeded first.
     */
    public String getHotfixId() {
       return hotfixDef.getHotfixId();
    }
 
    public boolean isRevert() {
       return commandLineInfo.isRevert();
    }
    
    public boolean isForce() {
       return commandLineInfo.isForce();
    }
    
    /**
     * Instantiates the Installer class, and performs any required initialization.
     * Throws an exception if initialization is not successful. For example, if one of the comand lines arguments is invalid.
     * @param args the command line arguments array as passed into the calling application's main function.
     */
    public Installer(String[] args) throws Exception {
        
        // Only IllegalArgumentException is wrapped with this message; any other runtime exception
        // from parsing propagates unchanged.
        try {
            commandLineInfo = new CommandLineInfo(args);
        } catch (IllegalArgumentException ex) {
            throw new Exception("Hotfix Installer: error while processing command-line arguments.", ex);               
        } 
        
        // The folders are made before anything is logged and before the definition is read, so the
        // backup folder already exists when BackupTargets runs.
        InitializeOutputFolders();          
        
        UpdateLogger.getLogger().Log("Maple T.A. hotfix processing starting.");
                
        // Only IOException is wrapped; the cause is kept so Main can log the whole chain.
        try {
            hotfixDef = new HotfixDef();                    

        } catch (IOException ex) {
            throw new Exception("Hotfix Installer: error while processing hotfix definition file.", ex);      

        }                      

    }
    
    /**
     * Processes the hotfix installation.
     * @throws Exception An exception is thrown if the installation fails.
     */
    public void Run() throws Exception {

        // The order is required: the version check and the Maple T.A. manager both need the Tomcat
        // manager, and the history log path comes from the Maple T.A. manager.
        InitializeTomcatInstallationManager();
        ValidateTAVersion();
        InitializeMapleTAInstallationManager();
        mapleTAInstallationManager.InitializeHotfixLog();

        // Both checks can throw, which stops Run before any file is backed up, installed or
        // reverted.
        ValidateNotAlreadyInstalled();
        ValidateSourcesAndTargets(); 
        
        // Backup runs only for an unforced install: revert skips it, and so does a forced install,
        // with or without revert.
        if (!(commandLineInfo.isRevert() || commandLineInfo.isForce())) {
            BackupTargets();
        }

        if (commandLineInfo.isRevert()) {
            RevertTargets();
            
        } else {
            InstallTargets();                    
            
        }            

    }

    private void InitializeOutputFolders() throws Exception {
        
        // The names are relative, so both folders land in the current working directory.
        String[] folders = {
                "log",
                "backup"
        };

        for (String folder:folders) {
            File file = new File(folder);
            
            // If a plain file already has one of these names, mkdir fails and the exception is
            // thrown.
            if (!file.isDirectory()) {            
                if (!file.mkdir())
                    throw new Exception(String.format("Unable to create output folder '%s'.", file.getAbsolutePath()));
            }
                        
        }
    }

    private void InitializeTomcatInstallationManager() throws Exception  { 
        
        // The Tomcat location is taken from the hotfix definition, not from the command line.
        String userSpecifiedTomcatFolder = hotfixDef.getTomcatFolder();
        tomcatInstallationManager = new TomcatInstallationManager(userSpecifiedTomcatFolder);
        
    }
    
    private void InitializeMapleTAInstallationManager() throws Exception {
        mapleTAInstallationManager = new MapleTAInstallationManager(tomcatInstallationManager);
    }
        
    private void ValidateNotAlreadyInstalled() throws Exception {
        
        // After the loop, isPartlyInstalled is true if any spec is installed, and isFullyInstalled
        // is true only if every spec is. With three specs and one installed, the result is
        // partly=true and fully=false, so the message says "partly". An empty list gives
        // partly=false and fully=true.
        boolean isPartlyInstalled = false;
        boolean isFullyInstalled = true;
        
        for (Iterator<InstallableFileOperationSpec> iter = hotfixDef.getInstallableFileOperationSpecs(tomcatInstallationManager.getMapletaDeploymentFolder()).iterator(); iter.hasNext(); ) {
            
            InstallableFileOperationSpec installable = iter.next();
            
            if (installable.isInstalled()) 
                isPartlyInstalled = true;
            else 
                isFullyInstalled = false;

        }
            
        // Only two cases are checked: an install when something is already installed, and a revert
        // when nothing is installed. Any other combination passes silently.
        if (isPartlyInstalled && commandLineInfo.isInstall()) {
            
            //Installation goes on anyway if the force parameter was specified.
            
            if (commandLineInfo.isForce()) {
                UpdateLogger.getLogger().Log(String.format("Warning, it appears that this hotfix is already %s installed, but you have specified '%s' so install will continue.",
                    isFullyInstalled ? "fully" : "partly", commandLineInfo.getSpecifiedForceParameterName()));
                
            } else {            
                String msg = String.format("It appears that this hotfix is already %s installed. " +
                                    "Installation will abort. " +
                                    "If you wish to install in spite of this situation, "+
                                    "rerun with the %s parameter.",
                                    isFullyInstalled ? "fully" : "partly", commandLineInfo.getSpecifiedForceParameterName());

                throw new Exception(msg);

            }                

        } else if (!isPartlyInstalled && commandLineInfo.isRevert()) {
                
            //Revert goes on anyway if the force parameter was specified.
                
            if (commandLineInfo.isForce()) {
                UpdateLogger.getLogger().Log(String.format("Warning, it appears that this hotfix is not installed, but you have specified '%s' so revert will continue.",
                    commandLineInfo.getSpecifiedForceParameterName()));
                
            } else {
                String msg = String.format("It appears that this hotfix is not installed. " +
                                    "Revert will abort. " +
                                    "If you wish to revert in spite of this situation, "+
                                    "rerun with the %s parameter.",
                                    commandLineInfo.getSpecifiedForceParameterName());

                throw new Exception(msg);

            }                

        } 
            
    }
    
    /**
     * Major and minor are joined with no separator, so "9" and "5" give "95". That string must
     * equal the hotfix's flat version exactly.
     */
    private void ValidateTAVersion() throws Exception {
        
        String majorTAVersion = tomcatInstallationManager.getMajorTAVersion();
        String minorTAVersion = tomcatInstallationManager.getMinorTAVersion();
        String flatTAVersion = majorTAVersion + minorTAVersion;
        
        if (hotfixDef.getHotfixFlatVersionNumber().equals(flatTAVersion)) {
            UpdateLogger.getLogger().Log(String.format("The deployed Maple T.A. is version %s.%s.", majorTAVersion, minorTAVersion));
        } else {
            //throw exception, ending hotfix installation
            throw new Exception(String.format("The deployed Maple T.A. version is %s. This hotfix can only be applied to %s.", flatTAVersion, hotfixDef.getHotfixFlatVersionNumber()));            
        }
    }

    /**
     * All specs are checked before any backup or change, and the first failure throws. The force
     * flag reaches only the install check.
     */
    private void ValidateSourcesAndTargets() throws ValidationException {

        for (Iterator<InstallableFileOperationSpec> iter = hotfixDef.getInstallableFileOperationSpecs(tomcatInstallationManager.getMapletaDeploymentFolder()).iterator(); iter.hasNext(); ) {
            
            InstallableFileOperationSpec installable = iter.next();
            
            if (commandLineInfo.isRevert()) {
                installable.ValidateRevert();
            } else {
                installable.ValidateInstall(commandLineInfo.isForce());
            }

        }           
        
    }
        
    /**
     * Specs are installed in list order, and an exception from one stops the loop, so the specs
     * before it stay installed.
     */
    private void InstallTargets() throws InstallException {
        
        UpdateLogger.getLogger().Log(String.format("Installing hotfix %s to '%s'.", hotfixDef.getHotfixId(), tomcatInstallationManager.getMapletaDeploymentFolder()));
        
        for (Iterator<InstallableFileOperationSpec> iter = hotfixDef.getInstallableFileOperationSpecs(tomcatInstallationManager.getMapletaDeploymentFolder()).iterator(); iter.hasNext(); ) {
            
            InstallableFileOperationSpec installable = iter.next();
            installable.Install();

        }        
        
    }

    private void RevertTargets() throws RevertException  {
        
        UpdateLogger.getLogger().Log(String.format("Reverting hotfix %s from '%s'.", hotfixDef.getHotfixId(), tomcatInstallationManager.getMapletaDeploymentFolder()));
        
        for (Iterator<InstallableFileOperationSpec> iter = hotfixDef.getInstallableFileOperationSpecs(tomcatInstallationManager.getMapletaDeploymentFolder()).iterator(); iter.hasNext(); ) {
            
            InstallableFileOperationSpec installable = iter.next();
            installable.Revert();

        }        
        
    }
    
    /**
     * The specs are backed up one by one, and a failure stops the loop at that spec.
     */
    private void BackupTargets() throws BackupException {
        
        UpdateLogger.getLogger().Log("Backing up.");
        
        for (Iterator<InstallableFileOperationSpec> iter = hotfixDef.getInstallableFileOperationSpecs(tomcatInstallationManager.getMapletaDeploymentFolder()).iterator(); iter.hasNext(); ) {
            
            InstallableFileOperationSpec installable = iter.next();
            installable.Backup();

        }           
        
    }
    
    
}
