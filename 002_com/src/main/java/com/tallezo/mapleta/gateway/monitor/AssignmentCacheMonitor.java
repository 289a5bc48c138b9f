/*
 * A background thread that asks each ClassConf held by SystemConf to unload its inactive content,
 * every 60 seconds or whenever it is woken. startService creates a single instance running on a
 * one-thread executor. stopService clears the instance's run flag, wakes it and shuts the executor
 * down. The static lock object guards the run flag, the wait and the sweep, so a sweep never
 * overlaps a stop.
 */
package com.tallezo.mapleta.gateway.monitor;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.ClassConf;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssignmentCacheMonitor implements Runnable
{

    /**
     * Milliseconds between sweeps, since lock.wait returns after this long if nobody calls notify.
     */
    private static final long WAIT_TIMEOUT = 60000;
    
    public static Object lock = new Object();
    
    private boolean run = true;
    
    private static ExecutorService service;
    
    private static AssignmentCacheMonitor monitor = null;
    
    
    public static AssignmentCacheMonitor startService(){
        // Only the first call creates the monitor and executor, and later calls return the same
        // instance.
        if(monitor == null){
            monitor = new AssignmentCacheMonitor();
            service = Executors.newFixedThreadPool(1);
            service.execute(monitor);
        }
        
        return monitor;
    }
        
    
    public static AssignmentCacheMonitor getInstance(){
        return monitor;
    }
    
    @Override
    public void run() {
        
        while(isRun()){
            synchronized(lock){
                try {    
                    // The wait releases lock while sleeping, so stopService can take it, set the
                    // flag and notify. The flag is rechecked after waking so that a stop does not
                    // trigger one last sweep.
                    lock.wait(WAIT_TIMEOUT);
                    if (isRun()){
                        process();
                    }   
                    
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt stops the monitor permanently instead of retrying.
                    setRun(false);
                    return;
                }
            }
        }
        
    }
    
    
    private void process(){
        
        synchronized(lock){
            Collection<ClassConf> list = SystemConf.getClassConfs();
            if(list == null || list.isEmpty()){
                return;
            }else{
                // Iterating while holding the collection's own monitor keeps other code that
                // synchronizes on it from changing it mid-sweep.
                synchronized(list){
                    for (ClassConf classConf : list) {
                        classConf.unloadInactiveContent();
                    }
                }

            }
        }

        
        
    }
    
    private boolean isRun(){
        return this.run;
    }
    private void setRun(boolean run){
        synchronized (lock) {
            this.run = run;
        }
    }
    
    public static void stopService(){
        synchronized (lock) {
            
            AssignmentCacheMonitor theInstance = getInstance();
            // A null instance means startService was never called, and an already stopped instance
            // needs no second notify or shutdown.
            if (theInstance != null && theInstance.isRun()){
                theInstance.setRun(false);
                lock.notify();
                service.shutdown();
            }
        }
    }
}
