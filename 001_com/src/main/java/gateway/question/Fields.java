package gateway.question;

/**
 * The fields of a question by name ("mode", "name", "question", "region.1", ...), as the question
 * writes them. Fields with no value are left out, so every entry can be written to a question
 * bank or a record and read back through Question.init.
 */
public class Fields extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    public Fields() {
    }

    public Fields(Question qu) {
        qu.writeFieldsTo(this);
    }

    /**
     * A null key or value is dropped instead of raising NullPointerException.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value.toString());
    }
}
