package com.tallezo.mapleta.utilities.velocity;

/**
 * Fills a text template with named values.
 */
public interface IVelocityServiceProvider {

    /**
     * Chooses the template by its file name. The values added so far are kept.
     */
    public void setTemplateName(String templateName);

    /**
     * Adds a value the template may refer to by name; a value added again under a name replaces
     * the earlier one.
     */
    public void addProperty(String name, Object value);

    /**
     * Returns the chosen template with its references replaced by the values.
     *
     * @throws Exception when the template cannot be read
     */
    public String applyTemplate() throws Exception;
}
