package com.brarator.cordova.plugin;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exemple : exécute les appels de la propriété système calls, un tableau JSON de [service, action, args],
 * avec la carte externe au répertoire de la propriété système storage, et affiche pour chacun
 * ce que reçoit le JavaScript.
 * mvn -q test -Dtest=CordovaHostExample -Dstorage=/tmp/store -Dcalls='[["DumpManager","list",["."]]]'
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHostExample
{
  @Test
  public void run() throws Exception
  {
    final CordovaHost host = new CordovaHost(new File(System.getProperty("storage")).getAbsoluteFile());
    final JSONArray calls = new JSONArray(System.getProperty("calls"));

    for(int callIndex = 0; callIndex < calls.length(); ++callIndex)
    {
      final JSONArray call = calls.getJSONArray(callIndex);

      System.out.println(call.getString(0) + " " + call.getString(1) + " -> "
        + host.call(call.getString(0), call.getString(1), call.getJSONArray(2)));
    }
  }
}
