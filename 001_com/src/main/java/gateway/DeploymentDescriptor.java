/*
 * Converts a course module manifest between XML and objects: the stream constructor parses the
 * document, reads the root as the module and sorts each resource element into one of three
 * per-type lists, and writeTo rebuilds the document from those lists. Resource is a plain holder
 * used both for the module itself and for its items. Callers that want save or delete must first
 * call setSourceFile, since both act on that file. The lists are plain ArrayLists, changed by add
 * and remove and read by the getters.
 */
package gateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The manifest of a course module: the module's own name and description, and the question banks,
 * assignments and web folders it holds, each a Resource. It is read from and written as XML:
 * <pre>
 * &lt;module id="0" name="..." uri="..."&gt;
 *   &lt;description&gt;...&lt;/description&gt;
 *   &lt;resource type="1" id="12" name="..." uri="qbanks/qb_0"&gt;&lt;description&gt;...&lt;/description&gt;&lt;/resource&gt;
 * &lt;/module&gt;
 * </pre>
 * The resource types are 1 (question bank), 2 (assignment) and 3 (web folder). A class keeps the
 * manifests of its installed modules as files in its "installed" folder.
 */
public class DeploymentDescriptor {

    /**
     * The module's own type; writeResource leaves out the type attribute for it, and add ignores
     * it.
     */
    private static final int TYPE_MODULE = 0;
    private static final int TYPE_QUESTION_BANK = 1;
    private static final int TYPE_ASSIGNMENT = 2;
    private static final int TYPE_WEB_FOLDER = 3;

    private static final String MODULE_TAG = "module";
    private static final String RESOURCE_TAG = "resource";
    private static final String DESCRIPTION_TAG = "description";

    /**
     * One deployable item of a module. An id of 0 means the item is matched by name.
     */
    public static class Resource {
        /**
         * Zero when the XML had no id or an id that is not a whole number.
         */
        private long id;
        private String name;
        private String description;
        private URI uri;
        private int type;

        public Resource(long id, String name, String description, URI uri, int type) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.uri = uri;
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public URI getURI() {
            return uri;
        }
    }

    private Resource module;

    /**
     * Each list keeps the order resources were added in; writeTo writes all question banks, then
     * all assignments, then all web folders, so a manifest read back is grouped by type.
     */
    private List<Resource> questionBanks = new ArrayList<Resource>();
    private List<Resource> assignments = new ArrayList<Resource>();
    private List<Resource> webFolders = new ArrayList<Resource>();

    /**
     * The file the manifest is saved to, or null.
     */
    private File sourceFile;

    /**
     * A new manifest for the module described by the given resource.
     */
    public DeploymentDescriptor(Resource module) {
        this.module = module;
    }

    /**
     * Reads a manifest; the stream is not closed.
     * @throws DeploymentDescriptorException when the stream holds no valid manifest
     */
    public DeploymentDescriptor(InputStream in) throws DeploymentDescriptorException {
        // A null stream is reported as a manifest error rather than left to the parser.
        if (in == null) {
            throw new DeploymentDescriptorException("No course module manifest");
        }
        Document doc;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The wrapper keeps the parser from closing the caller's stream; parse errors and I/O
            // failures alike become a DeploymentDescriptorException with the cause kept.
            doc = builder.parse(new UnclosedInput(in));
        } catch (Exception e) {
            throw new DeploymentDescriptorException("Invalid course module manifest: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (root == null || !MODULE_TAG.equals(root.getTagName())) {
            throw new DeploymentDescriptorException("Invalid course module manifest: no <" + MODULE_TAG + "> element");
        }
        // The root is read with type 0 whatever attributes it carries, so it never lands in a
        // resource list.
        module = readResource(root, TYPE_MODULE);
        // This matches resource elements at any depth below the root, in document order, not only
        // its direct children.
        NodeList list = root.getElementsByTagName(RESOURCE_TAG);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            int type;
            try {
                // A missing type attribute comes back as an empty string, which fails to parse and
                // ends the read; a type that parses but is not 1, 2 or 3, such as 7, is dropped by
                // add.
                type = Integer.parseInt(e.getAttribute("type"));
            } catch (NumberFormatException nfe) {
                throw new DeploymentDescriptorException("Invalid resource type in course module manifest: " + e.getAttribute("type"));
            }
            add(readResource(e, type));
        }
    }

    /**
     * DocumentBuilder.parse closes its input; this keeps the caller's stream open.
     */
    private static class UnclosedInput extends java.io.FilterInputStream {
        UnclosedInput(InputStream in) {
            super(in);
        }

        /**
         * Does nothing, so the wrapped stream stays open for the caller to close.
         */
        public void close() {
        }
    }

    /**
     * Turns one element into a Resource of the given type, taking id, uri, name and the first
     * direct description child.
     */
    private static Resource readResource(Element e, int type) throws DeploymentDescriptorException {
        long id = 0;
        String idString = e.getAttribute("id");
        // An absent or unparsable id, such as "x12", becomes 0, the value that means the item is
        // matched by name.
        if (idString.length() > 0) {
            try {
                id = Long.parseLong(idString);
            } catch (NumberFormatException nfe) {
                id = 0;
            }
        }
        URI uri = null;
        String uriString = e.getAttribute("uri");
        // An empty or missing uri yields null, but a malformed one such as "a b" fails the whole
        // read.
        if (uriString.length() > 0) {
            try {
                uri = new URI(uriString);
            } catch (URISyntaxException use) {
                throw new DeploymentDescriptorException("Invalid resource URI in course module manifest: " + uriString);
            }
        }
        String description = null;
        NodeList children = e.getChildNodes();
        // Only direct children are searched and the first description element wins; its text
        // content includes the text of any elements nested in it.
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && DESCRIPTION_TAG.equals(((Element) children.item(i)).getTagName())) {
                description = children.item(i).getTextContent();
                break;
            }
        }
        // hasAttribute separates a missing name (null) from an empty one (""), so a null name
        // survives a write and read, since writeResource omits the attribute.
        String name = e.hasAttribute("name") ? e.getAttribute("name") : null;
        return new Resource(id, name, description, uri, type);
    }

    /**
     * The inverse of readResource: a null name, uri or description is left out so it reads back as
     * null; the id is always written, so 0 comes back as 0.
     */
    private static Element writeResource(Document doc, String tag, Resource r) {
        Element e = doc.createElement(tag);
        if (r.type != TYPE_MODULE) {
            e.setAttribute("type", String.valueOf(r.type));
        }
        e.setAttribute("id", String.valueOf(r.id));
        if (r.name != null) {
            e.setAttribute("name", r.name);
        }
        if (r.uri != null) {
            e.setAttribute("uri", r.uri.toString());
        }
        if (r.description != null) {
            Element d = doc.createElement(DESCRIPTION_TAG);
            d.setTextContent(r.description);
            e.appendChild(d);
        }
        return e;
    }

    /**
     * Writes the manifest as XML in UTF-8; the stream is flushed, not closed.
     */
    public void writeTo(OutputStream out) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The module becomes the root element, with each resource appended as a direct child.
            Element root = writeResource(doc, MODULE_TAG, module);
            doc.appendChild(root);
            for (Resource r : questionBanks) {
                root.appendChild(writeResource(doc, RESOURCE_TAG, r));
            }
            for (Resource r : assignments) {
                root.appendChild(writeResource(doc, RESOURCE_TAG, r));
            }
            for (Resource r : webFolders) {
                root.appendChild(writeResource(doc, RESOURCE_TAG, r));
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Indentation only adds whitespace between elements; readResource looks only at
            // attributes and element children, so the added whitespace is not read back.
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        } catch (IOException e) {
            // I/O failures pass through unchanged; parser-configuration and transformer errors are
            // wrapped in an IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not write the course module manifest: " + e.getMessage(), e);
        }
    }

    public void setSourceFile(File f) {
        sourceFile = f;
    }

    /**
     * Writes the manifest to its source file.
     */
    public void save() throws IOException {
        if (sourceFile == null) {
            throw new IOException("The course module manifest has no file");
        }
        // Opening the file truncates it, and the stream is closed even when writing fails.
        OutputStream out = new FileOutputStream(sourceFile);
        try {
            writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes the source file, if there is one.
     */
    public void delete() {
        if (sourceFile != null) {
            // The result of File.delete is not checked and sourceFile is kept, so a later save
            // writes the file again.
            sourceFile.delete();
        }
    }

    public String getName() {
        return module.getName();
    }

    public String getDescription() {
        return module.getDescription();
    }

    /**
     * Maps a type to its list, or null for the module type and unknown types, which add and remove
     * then skip.
     */
    private List<Resource> listOf(int type) {
        switch (type) {
            case TYPE_QUESTION_BANK:
                return questionBanks;
            case TYPE_ASSIGNMENT:
                return assignments;
            case TYPE_WEB_FOLDER:
                return webFolders;
            default:
                return null;
        }
    }

    /**
     * Adds the resource to the list of its type; a resource of any other type is ignored.
     */
    public void add(Resource r) {
        List<Resource> list = listOf(r.type);
        if (list != null) {
            list.add(r);
        }
    }

    public void remove(Resource r) {
        List<Resource> list = listOf(r.type);
        if (list != null) {
            // Resource has no equals method, so this removes only the same object, not another
            // resource with equal fields.
            list.remove(r);
        }
    }

    /**
     * True when the module holds no resources.
     */
    public boolean isEmpty() {
        // The module resource itself is not counted.
        return questionBanks.isEmpty() && assignments.isEmpty() && webFolders.isEmpty();
    }

    public Resource[] getQuestionBanks() {
        // Each call returns a new array, so changing it leaves the manifest unchanged; the
        // Resource objects in it are shared.
        return questionBanks.toArray(new Resource[questionBanks.size()]);
    }

    public Resource[] getAssignments() {
        return assignments.toArray(new Resource[assignments.size()]);
    }

    public Resource[] getWebFolders() {
        return webFolders.toArray(new Resource[webFolders.size()]);
    }

    public int getQuestionBanksSize() {
        return questionBanks.size();
    }

    public int getAssignmentsSize() {
        return assignments.size();
    }

    public int getWebFoldersSize() {
        return webFolders.size();
    }

    /**
     * Indexes follow the order of the list; an index outside 0 to getQuestionBanksSize() minus 1
     * throws IndexOutOfBoundsException.
     */
    public Resource getQuestionBank(int i) {
        return questionBanks.get(i);
    }

    public Resource getAssignment(int i) {
        return assignments.get(i);
    }

    public Resource getWebFolder(int i) {
        return webFolders.get(i);
    }
}
