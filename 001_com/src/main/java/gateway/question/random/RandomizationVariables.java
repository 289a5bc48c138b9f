package gateway.question.random;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values the algorithm of a question gave its variables in one version, by variable name
 * without the leading "$", in the order the algorithm set them.
 */
public class RandomizationVariables implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /**
     * @return the value of the variable, or null when the algorithm did not set it
     */
    public String get(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Iterator<String> names() {
        return values.keySet().iterator();
    }

    /**
     * Lists the variables as "$a=1; $b=2" for messages and logs.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append('$').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
