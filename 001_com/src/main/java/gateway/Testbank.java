package gateway;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A question bank file (".qu") by its location, which is relative to the records folder: the
 * first part of the path is the directory of the class that owns it, for example
 * "Algebra/Local_Tests/week1.qu". The parsed Test is cached by location until clearCache.
 */
public class Testbank {

    private static final String EXTENSION = ".qu";

    /**
     * Parsed banks by location.
     */
    private static final Map<String, Test> CACHE = new HashMap<String, Test>();

    private String name;
    private String location;

    public Testbank(String location) {
        this(null, location);
    }

    /**
     * @param name the bank's name, or null to take it from the file name
     * @param location the location relative to the records folder, or null for a bank with no file
     */
    public Testbank(String name, String location) {
        this.name = name;
        this.location = location;
    }

    /**
     * Forgets every parsed bank.
     */
    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public String getTestbankLocation() {
        return location;
    }

    /**
     * The name given, or else the file name without its ".qu" extension.
     */
    public String getTestbankName() {
        if (name != null || location == null) {
            return name;
        }
        String n = new File(location).getName();
        return n.endsWith(EXTENSION) ? n.substring(0, n.length() - EXTENSION.length()) : n;
    }

    /**
     * The class whose directory holds the bank, or null.
     */
    public ClassConf getOwner() {
        if (location == null) {
            return null;
        }
        String path = location.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        return SystemConf.getClassConfByDirName(slash == -1 ? path : path.substring(0, slash));
    }

    private File getFile() {
        File f = new File(location);
        return f.isAbsolute() ? f : new File(SystemConf.RECORDS, location);
    }

    /**
     * The parsed bank, read from its file the first time.
     */
    public Test getTest() throws IOException {
        if (location == null) {
            throw new IOException("The question bank " + getTestbankName() + " has no file");
        }
        synchronized (CACHE) {
            Test t = CACHE.get(location);
            if (t == null) {
                InputStream in = new BufferedInputStream(new FileInputStream(getFile()));
                try {
                    t = new Test(in, getOwner(), getTestbankName());
                } finally {
                    in.close();
                }
                CACHE.put(location, t);
            }
            return t;
        }
    }
}
