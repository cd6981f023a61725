package com.brarator.cordova.plugin.pdf.generator;

import android.content.res.AssetManager;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.Pipeline;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.TagProcessorFactory;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

public class PDFGenerator {
    private String _appPrintPdfDataDir = null;

    private String _basePath = null;
    private AssetManager _assetManager = null;

    /**
     * If the storage check throws, output falls back to ".". If the print directory cannot be
     * created, the field stays null and every createPDF call returns false.
     */
    public PDFGenerator(String basePath, String appPackageName, AssetManager assetManager) {
        this._basePath = basePath;
        this._assetManager = assetManager;

        try {
            // Get location of External directory to store the generated pdf files.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                _appPrintPdfDataDir = preparePrintPdfDataDir(Environment.getExternalStorageDirectory().toString(), appPackageName);
            } else {
                _appPrintPdfDataDir = preparePrintPdfDataDir(Environment.getDataDirectory().toString() + "/data", appPackageName);
            }
        } catch (Exception e) {
            // default to current directory of the file
            _appPrintPdfDataDir = ".";
        }
    }

    /**
     * Prepares the directory structure to store the PDFs under the Application Package directory
     *
     * @param baseDir        start of path
     * @param appPackageName Package name
     * @return the application data directory, or null if it cannot be created
     */
    private String preparePrintPdfDataDir(String baseDir, String appPackageName) {
        // appPrintDataDir is the Location to store the PDFs
        String appPrintDataDir = baseDir + "/" + appPackageName + "/" + "print";
        try {
            File destPath = new File(appPrintDataDir);
            if (destPath.exists())
                return appPrintDataDir;
            else if (destPath.mkdirs())
                return appPrintDataDir;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Create PDF File
     *
     * @param pdfFileName name of the file to be created
     * @param xmlData     xml data
     * @param xslFile     xsl file
     * @return success or failure of the action
     */
    public boolean createPDF(String pdfFileName, String xmlData, String xslFile) {
        boolean success = false;
        try {
            // Any transform or render failure is reported as false, not thrown.
            String htmlContent = XmlTransform.getTransformedHtml(this._basePath, xmlData, xslFile);
            success = createPDF(pdfFileName, htmlContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Create PDF File
     *
     * @param pdfFileName name of the file to be created
     * @param htmlContent string the html to render
     * @return success or failure of the action
     */
    private boolean createPDF(String pdfFileName, String htmlContent) {
        boolean success = false;

        if (_appPrintPdfDataDir == null) {
            return false;
        }

        // A4 with 35pt margins on the left, right and top, and 70pt at the bottom.
        Document document = new Document(PageSize.A4, 35, 35, 35, 70);

        String pdfCompletFileName = this._appPrintPdfDataDir + "/" + pdfFileName;
        FileOutputStream outputStream = null;
        try {
            String printDirPath = new File(this._appPrintPdfDataDir).getCanonicalPath();
            String pdfFilePath = new File(pdfCompletFileName).getCanonicalPath();
            // Canonical paths keep the file inside the print directory. For example, ../x.pdf
            // resolves outside it and is rejected. The trailing separator stops a sibling such as
            // print2 from passing the prefix test.
            if (!pdfFilePath.startsWith(printDirPath + File.separator)) {
                return false;
            }
            outputStream = new FileOutputStream(pdfCompletFileName);
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);
            // The box is registered before open so it applies from the first page.
            writer.setBoxSize("footer", new Rectangle(35, 35, 790, 810));
            writer.setPageEvent(new PageEventManager());
            document.open();
            HtmlPipelineContext htmlContext = new HtmlPipelineContext(null);
            TagProcessorFactory tagProcessorFactory = Tags.getHtmlTagProcessorFactory();
            tagProcessorFactory.addProcessor(new ImageTagProcessor(), "img");
            // The same resolver instance goes to the link processor and to the pipeline, so linked
            // CSS reaches later tags.
            CSSResolver cssResolver = XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
            tagProcessorFactory.addProcessor(new LinkCssTagProcessor(this._assetManager, cssResolver), "link");
            htmlContext.setTagFactory(tagProcessorFactory);
            Pipeline<?> pipeline = new CssResolverPipeline(cssResolver, new HtmlPipeline(htmlContext, new PdfWriterPipeline(document, writer)));
            XMLWorker worker = new XMLWorker(pipeline, true);
            XMLParser xmlParser = new XMLParser(worker, Charset.defaultCharset());
            xmlParser.parse(new StringReader(htmlContent));
            // Closing writes the PDF. If anything above throws, success stays false.
            document.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed and the partial file removed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception closeException) {
                }
                new File(pdfCompletFileName).delete();
            }
        }

        return success;
    }
}
