/*
 * Routes Cordova calls for the print and load actions to two command objects built once in
 * initialize. Print renders XML with an asset XSL file into a PDF and opens it through a viewer
 * chooser, so it needs the activity, package manager and asset manager. Load only returns a file's
 * content as Base64 and needs just the package name.
 */
package com.brarator.cordova.plugin.pdf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.brarator.cordova.plugin.pdf.command.LoadCommand;
import com.brarator.cordova.plugin.pdf.command.PrintCommand;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Gestionnaire principal du plugin Cordova ANDROID
 */
public class PDFManager extends CordovaPlugin 
{
  /**
   * Index des actions
   */
  private static final String COMMAND_PRINT = "print",
  														COMMAND_LOAD = "load";

  /**
   * Commandes disponibles
   */
  private PrintCommand _printCommand = null;
  private LoadCommand _loadCommand = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) 
  {
    super.initialize(cordova, webView);

    // Assets come from the web view's context, and PrintCommand hands them to the PDF generator to
    // find the XSL file.
    AssetManager assetManager = webView.getContext().getAssets();
    Activity activity = cordova.getActivity();
    final String applicationPackageName = activity.getApplication().getPackageName();
    PackageManager packageManager = activity.getPackageManager();

    this._printCommand = new PrintCommand(applicationPackageName, activity, packageManager, assetManager);
    this._loadCommand = new LoadCommand(applicationPackageName);
  }

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) 
  {
  	boolean result = false;

  	try
  	{
			if(this.COMMAND_PRINT.equals(action))
				this._printCommand.execute(args, callbackContext);
			else if(this.COMMAND_LOAD.equals(action))
				this._loadCommand.execute(args, callbackContext);
			else
    		callbackContext.error("Undefined " + action + " action");
			
			// Also set for an unknown action after its error callback, so only an exception
			// escaping a command yields false, with no callback sent from here.
			result = true;
    }
		catch(Exception e)
		{}

    return result;
  }
}
