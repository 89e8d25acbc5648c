/*
 * Reads an XML document from a stream and lets callers walk its element tree by name, read trimmed
 * text and attributes, and write any element back as text. parse returns the root element, or null
 * on any failure. get and children skip text, comment and other non-element nodes. Each call
 * builds fresh wrappers over the same DOM elements.
 */
package cz.dorvezo.ali;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A parsed XML element with its children.
 */
public class Xml {
    private final Element mElement;

    private Xml(Element element) {
        mElement = element;
    }

    /**
     * @return the document's root element, or null when the stream does not parse
     */
    public static Xml parse(InputStream in) {
        // The try-with-resources closes the caller's stream whether parsing succeeds or fails.
        try (InputStream stream = in) {
            return new Xml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement());
        } catch (Exception e) {
            return null;
        }
    }

    public String name() {
        return mElement.getTagName();
    }

    /**
     * @return the first child element of that name, or null
     */
    public Xml get(String name) {
        // Builds the whole child list, then searches it in document order; when a name appears
        // twice, the first occurrence wins.
        for (Xml child : children()) {
            if (child.name().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public List<Xml> children() {
        List<Xml> children = new ArrayList<>();
        for (Node node = mElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add(new Xml((Element) node));
            }
        }
        return children;
    }

    public String value() {
        // getTextContent joins the text of all descendants, so for <a> x <b>y</b></a> this gives
        // "x y".
        return mElement.getTextContent().trim();
    }

    /**
     * @return the attribute's value, or an empty string when it is absent
     */
    public String attribute(String name) {
        return mElement.getAttribute(name);
    }

    @Override
    public String toString() {
        try {
            StringWriter writer = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this the output would begin with an <?xml ...?> declaration, whereas only
            // the element's own markup is wanted.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(mElement), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
