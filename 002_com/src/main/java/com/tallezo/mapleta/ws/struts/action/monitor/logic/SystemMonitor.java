package com.tallezo.mapleta.ws.struts.action.monitor.logic;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.server.router.MapleCall;

import java.io.File;

import mml.CachedImage;
import mml.GraphicRenderer;

/**
 * Static health checks; each returns false instead of throwing and compares elapsed time with a
 * fixed threshold.
 */
public class SystemMonitor {

    // threshold for the web server check
    private static final long TOMCAT_THRESHOLD = 1000; // in milliseconds
    // System Monitor checks the database and return true if it 
    // can receive a response within the 3 seconds threshold.
    private static final long DATABASE_THRESHOLD = 3000; // in milliseconds
    // System Monitor checks the Maple server and return true if the
    // connection is verified within the 15 seconds threshold.
    private static final long MAPLE_THRESHOLD = 15000; // in milliseconds
    // The Xvfb check is true if the renderer can render a test
    // expression within the 3 secs threshold.
    private static final long XVFB_THRESHOLD = 3000; // in milliseconds
    
    // System Monitor check for the web server, database server, 
    // Maple server, and the X virtual frame buffer creation of a 
    // picture within the time limits.
    
    public static boolean checkTomcat() {
        long start, end;
        try {
            start = System.currentTimeMillis();
                                    
            // no work is measured here; reaching this code means
            // the web server is answering requests

            end = System.currentTimeMillis();
            
            if (timedout(start, end, TOMCAT_THRESHOLD)) {
                return false;
            }
            
        } catch (Exception e) {
            // The exception goes to standard error, not the log, and the check reports false.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public static boolean checkDatabase() {
        long start, end;
        try {
            start = System.currentTimeMillis();
            // using the monitor service provider, check the database for 
            // return content
            if (ServiceFactory.systemMonitorService().verify() < 0) {
                return false;
            }
            end = System.currentTimeMillis();
            // Timed only after verify returns, so a slow call is not cut off at 3 seconds; it
            // counts as a failure once it returns.
            if (timedout(start, end, DATABASE_THRESHOLD)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public static boolean checkMaple() {
        long start, end;
        
        try {
            start = System.currentTimeMillis();
            
            MapleCall call = new MapleCall();
            if (!call.verifyMapleConnection()) {
                return false;
            }

            end = System.currentTimeMillis();
            if (timedout(start, end, MAPLE_THRESHOLD)) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean checkXvfb() {
        long start, end;
        try {
            start = System.currentTimeMillis();
            
            // verify the Xvfb display buffer for validity
            // by rendering an integral
            
            String math = "<math xmlns='http://www.w3.org/1998/Math/MathML'>" 
                    + "<mstyle fontfamily='Times New Roman' mathsize='12' mathcolor='#000000' veryverythinmathspace='0.0555556em' verythinmathspace='0.111111em' thinmathspace='0.166667em' mediummathspace='0.222222em' thickmathspace='0.277778em' verythickmathspace='0.333333em' veryverythickmathspace='0.388889em' scriptlevel='0' scriptsizemultiplier='0.71' scriptminsize='8.0pt'><mrow><mo lspace='0.0em' rspace='0.0em' stretchy='true' largeop='true'>&Integral;</mo>"
                    + "<msup><mi>x</mi><mrow><mn>3</mn></mrow></msup><mo lspace='0.0em' rspace='0.0em'>&InvisibleTimes;</mo><mo lspace='0.0em' rspace='0.0em'>&DifferentialD;</mo>"
                    + "<mi mathcolor='#800080'>x</mi></mrow></mstyle></math>";

            // delete the cached file so the image is rendered again
            CachedImage cachedImage = new CachedImage(math, "gif");
            File cachedFile = cachedImage.getFile();
            // Forces a real render; a cached image would otherwise pass even if the display buffer
            // does not work.
            if (cachedFile.exists()) {
                cachedFile.delete();
            }            
            
            //a graphical render is done when the cached file is not found.
            String renderedMml = GraphicRenderer.getInstance().renderURI(math);
            
            // Any renderer output containing the marker "brokenMML" counts as a failure.
            if (renderedMml.indexOf("brokenMML") != -1) {
                return false;
            }

            end = System.currentTimeMillis();
            
            // The time measured includes building the markup and deleting the cached file, not
            // only the render.
            if (timedout(start, end, XVFB_THRESHOLD)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean timedout(long start, long end, long threshold) {
        // Strictly greater: with the 3000 ms database threshold, 3000 ms still passes and 3001 ms
        // fails. Uses wall-clock time, so a clock change during a check skews the result.
        if (end - start > threshold) {
            return true;
        } else {
            return false;
        }
    }    
}
