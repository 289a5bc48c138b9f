/*
 * Prefixes each message with a timestamp, prints it to standard output unless console output is
 * turned off, and appends it as one line to the file at path when path is not null. The file is
 * opened and closed on every call, and any error while writing is ignored.
 */
package com.tallezo.mapleta.hotfix.installer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles logging of messages to the console (or standard output) or to a log file.
 * 
 * 
 */
public class Logger {
    
    /**
     * Gives year-month-day and 24-hour time to the second.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String path;
    private boolean writeToConsole = true;
    
    public void setWriteToConsole(boolean writeToConsole) {
        this.writeToConsole = writeToConsole;
    }

    public Logger(String path) {
        this.path = path;  
    }
    
    public void Log (String msg) {
        
         Date date = Calendar.getInstance().getTime();
         String msgstamped = String.format("%s %s", dateFormat.format(date), msg);
         
         if (writeToConsole) {
             System.out.println(msgstamped);
         }
         
         // A null path means console-only logging.
         if (path == null)
             return;

         try {
             
             // The true argument opens the file in append mode. Closing it flushes the line, so
             // each message is on disk once Log returns.
             BufferedWriter writer = new BufferedWriter(new FileWriter(path, true));   
             writer.write(msgstamped);
             writer.newLine();
             writer.close();         
             
         } catch (Exception ex) { }
             
    }
    
}
