package com.tallezo.mapleta.utilities.velocity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Fills templates in the plain reference form of Velocity templates: $name or ${name} is the
 * value added under that name, and $name.property or ${name.property} a bean property of it
 * (nested, e.g. ${name.a.b}). A reference to a missing value, or a null one, is left in the text
 * as it is. Templates are read as UTF-8 from the class path, from the folder of this package
 * (com/tallezo/mapleta/utilities/velocity).
 */
public class VelocityServiceProviderImpl implements IVelocityServiceProvider {

    private static final Pattern REFERENCE = Pattern.compile(
            "\\$\\{([A-Za-z][\\w-]*(?:\\.[A-Za-z]\\w*)*)\\}|\\$([A-Za-z][\\w-]*(?:\\.[A-Za-z]\\w*)*)");

    private String templateName;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void addProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String applyTemplate() throws Exception {
        String template = readTemplate();
        Matcher m = REFERENCE.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String reference = m.group(1) != null ? m.group(1) : m.group(2);
            Object value = resolve(reference);
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The value of a reference "name.property...", or null when any part of it is missing.
     */
    private Object resolve(String reference) {
        String[] parts = reference.split("\\.");
        Object value = properties.get(parts[0]);
        for (int i = 1; i < parts.length && value != null; i++) {
            try {
                value = PropertyUtils.getProperty(value, parts[i]);
            } catch (Exception e) {
                return null;
            }
        }
        return value;
    }

    private String readTemplate() throws IOException {
        if (templateName == null) {
            throw new IOException("No template is chosen.");
        }
        InputStream in = VelocityServiceProviderImpl.class.getResourceAsStream(templateName);
        if (in == null) {
            throw new IOException("Template " + templateName + " not found.");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
