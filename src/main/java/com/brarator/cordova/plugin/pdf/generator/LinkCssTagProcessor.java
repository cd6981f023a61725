/*
 * Adds stylesheets named by HTML link tags, read from the app's assets, to a CSS resolver while
 * parsing, so later elements get those styles. It returns no PDF elements and only adds CSS, so it
 * needs the resolver that the pipeline uses.
 */
package com.brarator.cordova.plugin.pdf.generator;

import android.content.res.AssetManager;

import com.itextpdf.text.Element;
import com.itextpdf.tool.xml.Tag;
import com.itextpdf.tool.xml.WorkerContext;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.css.CssFile;
import com.itextpdf.tool.xml.html.AbstractTagProcessor;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LinkCssTagProcessor extends AbstractTagProcessor
{
    private AssetManager _assetManager = null;
    private CSSResolver _cssResolver = null;

    public LinkCssTagProcessor(AssetManager assetManager, CSSResolver cssResolver)
    {
        _assetManager = assetManager;
        _cssResolver = cssResolver;
    }

    @Override
    public List<Element> end(WorkerContext ctx, Tag tag, List<Element> currentContent)
    {
        String type = tag.getAttributes().get("type");
        String href = tag.getAttributes().get("href");
        List<Element> list = new ArrayList<Element>(1);
        
        // Only links typed text/css are read, and a missing type gives null, which is ignored.
        if("text/css".equals(type)) 
        {
            try {
                 // The href is taken relative to the assets' www folder, so css/print.css opens
                 // www/css/print.css.
                 CssFile cssFile = XMLWorkerHelper.getCSS(_assetManager.open("www/" + href));
                 _cssResolver.addCss(cssFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
        
        return list;
    }    

}
