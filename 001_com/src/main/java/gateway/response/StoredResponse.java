package gateway.response;

import gateway.Student;

/**
 * A response kept as a list of strings as it was given, such as the "x,y" point of a click on an
 * image.
 */
public class StoredResponse extends Response {

    private static final long serialVersionUID = 1L;

    private static final String TYPE = "stored";

    private String[] values;

    public StoredResponse(Student student, String[] values) {
        super(student);
        this.values = (values == null) ? new String[0] : values;
    }

    /**
     * The response type name questions give in their "ans.&lt;id&gt;.type" form field.
     */
    public static String getType() {
        return TYPE;
    }

    /**
     * @return the i-th value, or null past the end
     */
    public Object getValue(int i) {
        return (i >= 0 && i < values.length) ? values[i] : null;
    }

    /**
     * The values joined by ", ".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
