package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a configuration file (a class's class.conf, an assignment of a course module). Each line
 * holds one setting, a key and its value separated by a tab, both written with escape(). A line
 * "[name]" starts the group called name; the settings before the first group line belong to no
 * group. Blank lines are skipped. The file is read in the platform's default charset, as it is
 * written.
 */
public class ConfigReader {

    private final OrderedProperties noGroup = new OrderedProperties(16);

    private final Map<String, OrderedProperties> groups = new HashMap<String, OrderedProperties>();

    /**
     * Reads a configuration file.
     */
    public ConfigReader(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            read(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads a configuration from a stream, up to its end. The stream is not closed.
     */
    public ConfigReader(InputStream in) throws IOException {
        read(in);
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        OrderedProperties current = noGroup;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() == 0) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab == -1) {
                String s = line.trim();
                if (s.startsWith("[") && s.endsWith("]")) {
                    String name = s.substring(1, s.length() - 1).trim();
                    current = groups.get(name);
                    if (current == null) {
                        current = new OrderedProperties(16);
                        groups.put(name, current);
                    }
                } else {
                    // a key without a value
                    current.put(unescape(line), "");
                }
            } else {
                current.put(unescape(line.substring(0, tab)), unescape(line.substring(tab + 1)));
            }
        }
    }

    /**
     * @return the settings that stand before any group line (empty if there are none)
     */
    public OrderedProperties getNoGroup() {
        return noGroup;
    }

    /**
     * @return the settings of the group called name, in file order, or null if the file has no
     *         such group
     */
    public OrderedProperties getGroup(String name) {
        return groups.get(name);
    }

    /**
     * Escapes a key or value so that it stays on one line and holds no tab: a backslash becomes
     * "\\", a tab "\t", a line feed "\n" and a carriage return "\r".
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Undoes escape(). A backslash before any other character stands for that character.
     */
    static String unescape(String s) {
        if (s.indexOf('\\') == -1) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                switch (d) {
                    case 't': sb.append('\t'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    default: sb.append(d); break;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
