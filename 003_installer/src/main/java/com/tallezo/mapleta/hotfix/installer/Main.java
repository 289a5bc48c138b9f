package com.tallezo.mapleta.hotfix.installer;

public class Main {

    /**
     * Exit codes are 0 on success, 4 if the installer cannot be constructed and 8 if Run fails.
     */
    public static void main(String[] args) {        
        
        //Handle the following:
        //Any "preparation" exceptions, such as those occurring while processing command-line arguments or other parameters, and initializing loggers, in constructor of the installer.     
        //Any details of exceptions not having a message.
        //Any exceptions during the install process, reported in the log file(s) in exception handler below.
 
        Installer installer = null;
        
        try {
            installer = new Installer(args);
            
        } catch (Exception ex) {    
            //We get here if the "preparation" of the installer failed, e.g. if we got a command line argument error.
            //Example:
            //     Hotfix Installer: error while processing command-line arguments. ... 
            
            for (Throwable caughtException=ex; caughtException != null; caughtException=caughtException.getCause()) {
                
                // Walks the cause chain from the outermost exception to the root, logging each
                // message that exists.
                if (caughtException.getMessage() != null)
                    UpdateLogger.getLogger().Log(caughtException.getMessage());
                else
                    logRawException(caughtException);

            }

            // Exits here, so the code below never uses a null installer.
            System.exit(4);
            
        }

        // The success message is built before Run. It is replaced only if Run throws. The static
        // getters are set because construction succeeded.
        String exitMessage = String.format("Maple T.A. hotfix %s %s%s.",
                                            Installer.getHotfixDef().getHotfixId(),
                                            Installer.getCommandLineInfo().isRevert() ? "reverted" : "installed",
                                            Installer.getCommandLineInfo().isForce() ? " (forced)" : "");
        int exitCode = 0;
        
        try {
            installer.Run();
        
        } catch (Exception ex) {
            
            //Log the whole chain of causes of the exception.
                        
            for (Throwable caughtException=ex; caughtException != null; caughtException=caughtException.getCause()) {
                //If a message exists for the exception, use it. 
                if (caughtException.getMessage() != null)
                    UpdateLogger.getLogger().Log(caughtException.getMessage());
                else
                    logRawException(caughtException);

            }
                       
            exitMessage = String.format("Maple T.A. hotfix %s processing ended with errors%s.",
                    installer.getHotfixId(),
                    installer.isForce() ? " (forced)" : "");

            exitCode = 8;            

        }
        
        // The final outcome goes to both the update log and the hotfix history log.
        UpdateLogger.getLogger().Log(exitMessage);
        HotfixHistoryLogger.getLogger().Log(exitMessage);        

        System.exit(exitCode);        
        
    }
    
    /**
     * The stack frames are joined with newlines and logged as a single entry after the class name.
     */
    private static void logRawException(Throwable ex) {

        UpdateLogger.getLogger().Log(String.format("Exception (no description): %s", ex.getClass().getName()));
        StringBuffer buf = new StringBuffer();

        for (StackTraceElement ste:ex.getStackTrace()) {
            
            if (buf.length() > 0)
                buf.append('\n');
            
            buf.append(ste.toString());
        }
        
        UpdateLogger.getLogger().Log(buf.toString());        
    }

}
