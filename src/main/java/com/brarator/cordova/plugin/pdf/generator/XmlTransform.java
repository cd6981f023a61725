package com.brarator.cordova.plugin.pdf.generator;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns the XML data into XHTML with an XSL stylesheet file.
 */
public class XmlTransform {

    /**
     * Applies the XSL stylesheet to the XML data
     *
     * @param basePath folder the XSL file is taken relative to
     * @param xmlData  xml data
     * @param xslFile  path of the xsl file, relative to basePath
     * @return the resulting XHTML
     * @throws Exception if the stylesheet cannot be read or the transform fails
     */
    public static String getTransformedHtml(String basePath, String xmlData, String xslFile) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(basePath, xslFile)));
        StringWriter html = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(xmlData)), new StreamResult(html));
        return html.toString();
    }
}
