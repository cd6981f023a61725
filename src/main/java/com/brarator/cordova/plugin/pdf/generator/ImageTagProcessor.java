/*
 * Turns an HTML img tag into a PDF element when the XML worker closes it. For a data: URI, the
 * text after its first comma is Base64-decoded; any other non-empty src is loaded as a path or
 * URL. The image is styled, wrapped in a Chunk and styled again, and any failure gives an empty
 * list.
 */
package com.brarator.cordova.plugin.pdf.generator;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.codec.Base64;
import com.itextpdf.tool.xml.Tag;
import com.itextpdf.tool.xml.WorkerContext;
import com.itextpdf.tool.xml.html.AbstractTagProcessor;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.util.ArrayList;
import java.util.List;

public class ImageTagProcessor extends AbstractTagProcessor {

    @Override
    public List<Element> end(WorkerContext ctx, Tag tag, List<Element> currentContent) {
        String src = tag.getAttributes().get("src");
        com.itextpdf.text.Image image = null;
        List<Element> elements = new ArrayList<Element>(1);

        try {
            if (src.startsWith("data:image/")) {
                // extract the image data
                String base64Data = src.substring(src.indexOf(",") + 1);
                byte[] imagedata = Base64.decode(base64Data);
                image = com.itextpdf.text.Image.getInstance(imagedata);
            } else if (src.length() > 0) {
                image = com.itextpdf.text.Image.getInstance(src);
            }

            // Still null only when src was empty, so the returned list stays empty.
            if (image != null) {
                HtmlPipelineContext htmlPipelineContext = this.getHtmlPipelineContext(ctx);

                // Apply the style information to the image
                Element element = getCssAppliers().apply(new Chunk((com.itextpdf.text.Image) getCssAppliers().apply(image, tag, htmlPipelineContext), 0, 0, true), tag, htmlPipelineContext);
                elements.add(element);
            }

        } catch (Exception e) {
            // Catching everything here, including a NullPointerException from a missing src, drops
            // just this image instead of stopping the whole render.
            e.printStackTrace();
        }

        return elements;
    }
}
