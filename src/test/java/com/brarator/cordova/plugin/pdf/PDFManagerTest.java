/*
 * Prints XML records to a PDF through the PDFManager service of a real Cordova host under
 * Robolectric, reads the file back with iText and checks the intent the activity started. The
 * stylesheet sits at the storage root, while PDF paths are taken under the print folder of the
 * package-named base folder, so reports/records.pdf becomes the file held in _pdf. Callback ids
 * restart at PDFManager1 in each test and grow by one per call, calls made through _print
 * included.
 */
package com.brarator.cordova.plugin.pdf;

import android.content.Intent;
import android.net.Uri;

import com.brarator.cordova.plugin.CordovaHost;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFManagerTest
{
  /**
   * Three records whose names and accented values are looked for in the text extracted from the
   * printed page.
   */
  private static final String RECORDS = "<records><record name=\"Alpha\">Premier</record>"
    + "<record name=\"Beta\">Deuxième</record><record name=\"Gamma\">Troisième</record></records>";

  @Rule
  public TemporaryFolder storage = new TemporaryFolder();

  private CordovaHost _host;
  private File _pdf;

  @Before
  public void setUp() throws Exception
  {
    this._host = new CordovaHost(this.storage.getRoot());
    this._pdf = new File(this.storage.getRoot(), this._host.activity.getPackageName() + "/print/reports/records.pdf");
    // The stylesheet is copied to the storage root, which is where the print action finds its
    // third argument, records.xsl.
    Files.copy(this.getClass().getResourceAsStream("/records.xsl"), new File(this.storage.getRoot(), "records.xsl").toPath());
  }

  private String _print(String pdfPath) throws Exception
  {
    return this._host.call("PDFManager", "print", new JSONArray().put(pdfPath).put(RECORDS).put("records.xsl"));
  }

  @Test
  public void printWritesThePdfAndOpensAChooser() throws Exception
  {
    final String printed = this._print("reports/records.pdf");
    assertTrue(printed, printed.contains(" S01 PDFManager1 "));

    final PdfReader reader = new PdfReader(this._pdf.getPath());
    final String text = PdfTextExtractor.getTextFromPage(reader, 1);
    // Page 1 is drawn by PageEventManager at the end of the page in the footer box, apart from the
    // XSL output.
    for(String expected : Arrays.asList("Relevé", "Alpha", "Premier", "Beta", "Gamma", "Troisième", "Page 1"))
      assertTrue(text, text.contains(expected));
    // Titre en rouge par la feuille www/css/print.css, image de l'URI data
    assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains("1 0 0 rg"));
    assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));

    // This is the intent started by the print call, and the view intent sits wrapped inside the
    // chooser as its EXTRA_INTENT.
    final Intent chooser = shadowOf(this._host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    final Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    assertEquals(Uri.fromFile(this._pdf), view.getData());
  }

  @Test
  public void loadGivesThePdfInBase64() throws Exception
  {
    this._print("reports/records.pdf");
    final byte[] bytes = Files.readAllBytes(this._pdf.toPath());

    // With true the path is resolved like a print path, under the print folder, so it reaches the
    // file just printed.
    final String relative = this._host.call("PDFManager", "load", new JSONArray().put("reports/records.pdf").put(true));
    final String data = new JSONObject(relative.substring(relative.indexOf('{'))).getString("data");
    // The MIME decoder also accepts line breaks inside the encoded text.
    assertTrue(Arrays.equals(bytes, Base64.getMimeDecoder().decode(data)));

    // With false the absolute path is read as given and must yield the same base64 text.
    final String absolute = this._host.call("PDFManager", "load", new JSONArray().put(this._pdf.getAbsolutePath()).put(false));
    assertEquals(data, new JSONObject(absolute.substring(absolute.indexOf('{'))).getString("data"));

    assertTrue(this._host.call("PDFManager", "load", new JSONArray().put("missing.pdf").put(true)).endsWith(" F09 PDFManager4 sFichier introuvable"));
  }

  @Test
  public void errorsGoToTheErrorCallback() throws Exception
  {
    // Resolved against the print folder, ../outside.pdf leaves it and is refused.
    assertTrue(this._print("../outside.pdf").contains(" F09 PDFManager1 sPath outside of base folder"));
    assertTrue(this._host.call("PDFManager", "send", new JSONArray()).endsWith(" F09 PDFManager2 sUndefined send action"));
    // Sans feuille XSL, aucun PDF n'est créé ni ouvert
    final String missingXsl = this._host.call("PDFManager", "print", new JSONArray().put("reports/records.pdf").put(RECORDS).put("missing.xsl"));
    assertTrue(missingXsl, missingXsl.endsWith(" F09 PDFManager3 sErreur de création du fichier PDF"));
    // Null means none of the three calls started an activity, not even the chooser.
    assertNull(shadowOf(this._host.activity).getNextStartedActivity());
  }
}
