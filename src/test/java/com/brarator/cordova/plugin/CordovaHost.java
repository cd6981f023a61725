package com.brarator.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Xml;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileReader;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.xmlpull.v1.XmlPullParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hôte Cordova réel sous Robolectric : activité, CordovaInterfaceImpl, SystemWebViewEngine,
 * CordovaWebViewImpl et son PluginManager, services déclarés par le plugin.xml du projet,
 * appels envoyés par le pont JavaScript de Cordova (_cordovaNative) comme le fait cordova.js
 */
public class CordovaHost
{
  /**
   * Activité de l'application hôte
   */
  public final HostActivity activity;

  /**
   * Pont exposé au JavaScript et son secret
   */
  private final ExposedJsApi _bridge;
  private final int _bridgeSecret;

  private int _callbackIndex = 0;

  /**
   * Activité AppCompat qui s'attache sans les ressources d'appcompat (absentes des AAR)
   */
  public static class HostActivity extends AppCompatActivity
  {
    @Override
    protected void attachBaseContext(Context base)
    {
      try
      {
        MethodHandles.privateLookupIn(Activity.class, MethodHandles.lookup())
          .findSpecial(Activity.class, "attachBaseContext", MethodType.methodType(void.class, Context.class), Activity.class)
          .invoke(this, base);
      }
      catch(Throwable throwable)
      {
        throw new IllegalStateException(throwable);
      }
    }
  }

  /**
   * Constructeur
   * @param storage répertoire monté comme carte externe
   */
  public CordovaHost(File storage) throws Exception
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

    this.activity = Robolectric.buildActivity(HostActivity.class).get();

    // Services déclarés par le plugin, comme le config.xml d'une application
    final ConfigXmlParser parser = new ConfigXmlParser();
    final XmlPullParser xml = Xml.newPullParser();
    xml.setInput(new FileReader("plugin.xml"));
    parser.parse(xml);

    final CordovaPreferences preferences = new CordovaPreferences();
    preferences.set("ResolveServiceWorkerRequests", false);

    final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(this.activity);
    final SystemWebViewEngine engine = new SystemWebViewEngine(this.activity, preferences);
    final CordovaWebViewImpl webView = new CordovaWebViewImpl(engine);
    webView.init(cordova, parser.getPluginEntries(), preferences);
    cordova.onCordovaInit(webView.getPluginManager());

    // Secret du pont, demandé par cordova.js au démarrage
    final WebView view = (WebView) engine.getView();
    final JsPromptResult prompt = new JsPromptResult(result -> {});
    shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://localhost/", "", "gap_init:0", prompt);

    this._bridgeSecret = Integer.parseInt(prompt.getStringResult());
    this._bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
  }

  /**
   * Appel d'une action d'un service, comme cordova.exec
   * @param service nom du service
   * @param action nom de l'action
   * @param args paramètres
   * @return les messages reçus par le JavaScript, par exemple 29 S01 DumpManager1 ["a\/b"]
   */
  public String call(String service, String action, JSONArray args) throws Exception
  {
    final String callbackId = service + ++this._callbackIndex;
    final String messages = this._bridge.exec(this._bridgeSecret, service, action, callbackId, args.toString());
    final String queued = this._bridge.retrieveJsMessages(this._bridgeSecret, false);

    return (messages == null ? "" : messages) + (queued == null ? "" : queued);
  }
}
