/*
 * Works out each user's file locations once, when the class loads, and hands out titles for new
 * untitled documents. Windows, Mac and every other platform each build a properties file path and
 * a palettes directory under the user path. Untitled naming shares one counter across all calls,
 * and nothing resets it.
 */
package com.tallezo.mathdoc.platform;

import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.util.PlatformInfo;
import com.tallezo.util.RuntimePlatform;

import java.io.File;

/**
 * Platform dependent locations of user files and naming of documents.
 *
 */
public class WmiPlatformFileTools {

    private final static String RESOURCES = "com.tallezo.mathdoc.platform.resources.Platform";

    private static String propertiesFile;
    private static final String palettesDir;
    private static int nextUnamedFileIndex;
    private static String untitledFileRootName;

    static {
        // The buffer starts with the user path, so each platform branch below only appends its own
        // palettes subdirectory.
        StringBuffer dirBuff = new StringBuffer();
        dirBuff.append(PlatformInfo.getUserPath());

        if (RuntimePlatform.isWindows()) {
            propertiesFile = PlatformInfo.getUserPath() + "Maple" + "11" + ".ini";
            dirBuff.append(
                    "Local Settings\\" +
                            "Application Data\\" +
                            "Maple\\");
            dirBuff.append("11");
            dirBuff.append("\\Palettes\\");
        }

        else if (RuntimePlatform.isMac()) {
            propertiesFile = PlatformInfo.getUserPath() + "Library/Preferences/Maple " + "11" + " Preferences";
            dirBuff.append("Library/Preferences/Maple/");
            dirBuff.append("11");
            dirBuff.append("/Palettes/");
        }

        else {
            // Any platform that is neither Windows nor Mac takes this dot-file layout in the user
            // path.
            propertiesFile = PlatformInfo.getUserPath() + ".maple" + "11" + "rc";
            dirBuff.append(".maple/");
            dirBuff.append("11");
            dirBuff.append("/palettes/");
        }

        palettesDir = dirBuff.toString();

        nextUnamedFileIndex = 0;
        untitledFileRootName = null;
    }


    public static final String getPropertiesFilePath() {
        return propertiesFile;
    }


    public static final String getUserPaletteDir() {
        return palettesDir;
    }

    /**
     * this method will do the proper naming for the next untitled frame in the environment.
     */
    public static final String getNextUnamedWindowTitle() {
        // The counter is raised before the title is built, so the first title gets index 1.
        nextUnamedFileIndex++;

        // The root name is read from the resource bundle on the first call only and cached for
        // later calls.
        if (untitledFileRootName == null) {
            // set the untitled root file name from a resource
            untitledFileRootName = WmiResourcePackage.getResourcePackage(RESOURCES).getStringForKey("Untitled_Doc_Name");
        }

        String nextTitle = null;
        if (RuntimePlatform.isMac()) {
            // On Mac the first title is the bare root name and later ones append " 2", " 3"; other
            // platforms always add the index in parentheses, as " (1)".
            if (nextUnamedFileIndex == 1) {
                nextTitle = untitledFileRootName;
            } else {
                nextTitle = untitledFileRootName + " " + nextUnamedFileIndex;
            }
        } else {
            nextTitle = untitledFileRootName + " (" + nextUnamedFileIndex + ")";
        }
        return nextTitle;
    }


    public static String getDisplayTitle(File file) {
        String title;

        //on mac we should behave like every other app and just use the filename. On Windows we use full path
        if (RuntimePlatform.isMac()) {
            title = file.getName();
        } else {
            // Off Mac the full absolute path is shown rather than the bare file name.
            title = file.getAbsolutePath();
        }

        return title;
    }

}
