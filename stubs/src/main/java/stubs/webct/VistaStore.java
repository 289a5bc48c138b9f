package stubs.webct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the course sections of a WebCT Vista server, which cannot be had here. The WebCT
 * SDK stand-ins (com.webct.platform.sdk.*) do their work on files of this machine instead of
 * calling a server: one properties file per section, <code>section-N.properties</code> (N is the
 * section's learning context id, the course id of the class in this program), in the folder
 * named by the system property <code>stubs.webct.dir</code> (default: webct-vista in the
 * temporary folder).
 * <ul>
 * <li><code>member.M=login</code>: student M of the section, with optional
 * <code>member.M.first</code> and <code>member.M.last</code> names; written by hand or by
 * <code>add</code> below.</li>
 * <li><code>column.C.label</code>, <code>.type</code>, <code>.max</code>, <code>.scale</code>,
 * <code>.grade</code>: gradebook column C; <code>value.C.M</code>: the value of student M in
 * column C; both written by GradeBookSDK.</li>
 * </ul>
 * An optional <code>vista.properties</code> in the folder may set <code>secret</code>, the secret
 * shared with this program (BB_TO_EDU_PASSWORD); then ContextSDK accepts only logins signed with
 * it.
 * <p>
 * Command line (<code>java -cp CLASSES stubs.webct.VistaStore ...</code>):
 * <code>add N M login [first last]</code> adds a student to section N;
 * <code>show N</code> prints the gradebook of section N.
 */
public class VistaStore {

    /**
     * Held while a section file is read, changed and written.
     */
    public static final Object LOCK = new Object();

    public static File getDirectory() {
        String dir = System.getProperty("stubs.webct.dir");
        if (dir == null || dir.trim().length() == 0) {
            return new File(System.getProperty("java.io.tmpdir"), "webct-vista");
        }
        return new File(dir.trim());
    }

    /**
     * @return the section's file contents; empty if there is no file
     */
    public static Properties load(long sectionId) throws IOException {
        return read(new File(getDirectory(), "section-" + sectionId + ".properties"));
    }

    public static void save(long sectionId, Properties section) throws IOException {
        File dir = getDirectory();
        dir.mkdirs();
        File file = new File(dir, "section-" + sectionId + ".properties");
        File tmp = new File(dir, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            section.store(out, "WebCT Vista stand-in: section " + sectionId);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }

    /**
     * @return the shared secret logins must be signed with, or null if none is set
     */
    public static String getSecret() throws IOException {
        String secret = read(new File(getDirectory(), "vista.properties")).getProperty("secret");
        return (secret == null || secret.trim().length() == 0) ? null : secret.trim();
    }

    /**
     * Adds student memberId with the login to the section.
     */
    public static void addStudent(long sectionId, long memberId, String login, String first, String last)
            throws IOException {
        synchronized (LOCK) {
            Properties section = load(sectionId);
            section.setProperty("member." + memberId, login);
            if (first != null) section.setProperty("member." + memberId + ".first", first);
            if (last != null) section.setProperty("member." + memberId + ".last", last);
            save(sectionId, section);
        }
    }

    /**
     * @return the value of the student with the login in the column with the label, or null
     */
    public static String getValue(long sectionId, String label, String login) throws IOException {
        Properties section = load(sectionId);
        for (String key : section.stringPropertyNames()) {
            if (key.startsWith("column.") && key.endsWith(".label") && label.equals(section.getProperty(key))) {
                String column = key.substring("column.".length(), key.length() - ".label".length());
                for (String m : section.stringPropertyNames()) {
                    if (m.startsWith("member.") && m.indexOf('.', 7) < 0 && login.equals(section.getProperty(m))) {
                        return section.getProperty("value." + column + "." + m.substring(7));
                    }
                }
            }
        }
        return null;
    }

    private static Properties read(File file) throws IOException {
        Properties p = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    public static void main(String[] args) throws IOException {
        if (args.length >= 4 && args[0].equals("add")) {
            addStudent(Long.parseLong(args[1]), Long.parseLong(args[2]), args[3],
                    args.length > 4 ? args[4] : null, args.length > 5 ? args[5] : null);
        } else if (args.length == 2 && args[0].equals("show")) {
            System.out.println("section " + args[1] + " in " + getDirectory());
            for (java.util.Map.Entry<Object, Object> e : new TreeMap<Object, Object>(load(Long.parseLong(args[1]))).entrySet()) {
                System.out.println(e.getKey() + "=" + e.getValue());
            }
        } else {
            System.err.println("usage: VistaStore add SECTION MEMBER LOGIN [FIRST LAST] | show SECTION");
            System.exit(2);
        }
    }
}
