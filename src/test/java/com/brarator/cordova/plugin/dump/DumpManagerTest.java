/*
 * Drives the DumpManager service through a real Cordova host under Robolectric and checks both the
 * messages returned to the JavaScript side and the files left on the mounted storage. A fresh
 * temporary folder and host per test restart callback ids at DumpManager1, one more per call, and
 * S01 marks a success while F09 marks an error. Relative service paths resolve under the folder
 * named after the package.
 */
package com.brarator.cordova.plugin.dump;

import com.brarator.cordova.plugin.CordovaHost;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DumpManagerTest
{
  @Rule
  public TemporaryFolder storage = new TemporaryFolder();

  private CordovaHost _host;
  private File _baseFolder;

  @Before
  public void setUp() throws Exception
  {
    this._host = new CordovaHost(this.storage.getRoot());
    // Service paths are relative to this folder, so dumps/save.zip must appear here.
    this._baseFolder = new File(this.storage.getRoot(), this._host.activity.getPackageName());
  }

  @Test
  public void exportThenImportGivesBothFilesBack() throws Exception
  {
    final JSONArray files = new JSONArray()
      .put(new JSONObject().put("name", "a.xml").put("data", "<a>Été à Noël</a>"))
      .put(new JSONObject().put("name", "b/c.txt").put("data", "ça va"));

    final String exported = this._host.call("DumpManager", "export", new JSONArray().put("dumps/save.zip").put(new JSONObject().put("files", files)));
    // The spaces around the id keep DumpManager1 from matching a longer id such as DumpManager12.
    assertTrue(exported, exported.contains(" S01 DumpManager1 "));
    assertTrue(new File(this._baseFolder, "dumps/save.zip").isFile());

    final String imported = this._host.call("DumpManager", "import", new JSONArray().put("dumps/save.zip"));
    assertTrue(imported, imported.contains(" S01 DumpManager2 "));
    // The payload object starts at the first brace, and comparing the JSON text also checks that
    // accented data, the subfolder name and the order of the files all come back unchanged.
    assertEquals(files.toString(), new JSONObject(imported.substring(imported.indexOf('{'))).getJSONArray("files").toString());
  }

  @Test
  public void listGivesThePlainFilesOfTheFolder() throws Exception
  {
    final File folder = new File(this._baseFolder, "somefolder");
    // The sub folder makes the count of 2 below show that directories are left out of the list.
    assertTrue(new File(folder, "sub").mkdirs());
    assertTrue(new File(folder, "a.xml").createNewFile());
    assertTrue(new File(folder, "b.xml").createNewFile());

    final String listed = this._host.call("DumpManager", "list", new JSONArray().put("somefolder"));
    assertTrue(listed, listed.contains(" S01 DumpManager1 "));

    final JSONArray names = new JSONArray(listed.substring(listed.indexOf('[')));
    assertEquals(2, names.length());
    // Names keep the folder prefix, and the JSON text escapes each slash as \/, as in the example
    // output of CordovaHost.call.
    assertTrue(names.toString(), names.toString().contains("\"somefolder\\/a.xml\"") && names.toString().contains("\"somefolder\\/b.xml\""));
  }

  @Test
  public void errorsGoToTheErrorCallback() throws Exception
  {
    assertTrue(this._host.call("DumpManager", "import", new JSONArray().put("missing.zip")).contains(" F09 DumpManager1 "));
    assertTrue(this._host.call("DumpManager", "list", new JSONArray().put("missing")).contains(" F09 DumpManager2 "));

    final JSONObject content = new JSONObject().put("files", new JSONArray().put(new JSONObject().put("name", "a").put("data", "a")));
    final String outside = this._host.call("DumpManager", "export", new JSONArray().put("../outside.zip").put(content));
    // The ../ path would resolve to the storage root, above the base folder, so it is refused and
    // no zip is written there.
    assertTrue(outside, outside.contains(" F09 DumpManager3 sPath outside of base folder"));
    assertFalse(new File(this.storage.getRoot(), "outside.zip").exists());

    assertTrue(this._host.call("DumpManager", "delete", new JSONArray()).endsWith(" F09 DumpManager4 sUndefined delete action"));
  }
}
