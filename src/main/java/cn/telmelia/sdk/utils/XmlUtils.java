package cn.telmelia.sdk.utils;

import cn.telmelia.sdk.logs.Logger;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlUtils {

    /**
     * The node's text, CDATA included, trimmed; null for a null node.
     */
    public static String getNodeValue(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * The node as XML text, without an XML declaration, so that several can be joined under one
     * root. Null when it cannot be written.
     */
    public static String xmlDocumentToString(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Logger.e("error writing xml node: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null when the text is not well-formed XML.
     */
    public static Document stringToDocument(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            document.getDocumentElement().normalize();
            return document;
        } catch (Exception e) {
            Logger.e("error parsing xml: " + e.getMessage());
            return null;
        }
    }
}
