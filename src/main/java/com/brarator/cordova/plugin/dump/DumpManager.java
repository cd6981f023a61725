/*
 * Routes Cordova calls for the export, import and list actions to three command objects that
 * resolve relative paths under one per-application folder. initialize must run first because it
 * builds the commands. execute then picks a command by action name and lets it report success or
 * error through the callback.
 */
package com.brarator.cordova.plugin.dump;

import com.brarator.cordova.plugin.dump.command.CommandInterface;
import com.brarator.cordova.plugin.dump.command.ExportCommand;
import com.brarator.cordova.plugin.dump.command.ImportCommand;
import com.brarator.cordova.plugin.dump.command.ListCommand;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Gestionnaire principal du plugin Cordova ANDROID
 */
public class DumpManager extends CordovaPlugin 
{
  /**
   * Index des actions
   */
  private static final String COMMAND_EXPORT = "export",
                                      COMMAND_IMPORT = "import",
                                      COMMAND_LIST = "list";

  /**
   * Each command stays null until initialize runs.
   */
  private CommandInterface
  	_exportCommand = null,
  	_importCommand = null,
  	_listCommand = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) 
  {
    super.initialize(cordova, webView);

    // Each command's constructor derives its base folder from this name and creates that folder,
    // so a failed mkdirs throws here.
    final String applicationPackageName = cordova.getActivity().getApplication().getPackageName();

    this._exportCommand = new ExportCommand(applicationPackageName);
    this._importCommand = new ImportCommand(applicationPackageName);
    this._listCommand = new ListCommand(applicationPackageName);
  }

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) 
  {
  	boolean result = false;

  	try
  	{
			if(this.COMMAND_EXPORT.equals(action))
				this._exportCommand.execute(args, callbackContext);
			else if(this.COMMAND_IMPORT.equals(action))
				this._importCommand.execute(args, callbackContext);
			else if(this.COMMAND_LIST.equals(action))
				this._listCommand.execute(args, callbackContext);
			else
    		callbackContext.error("Undefined " + action + " action");
			
			// Also reached for an unknown action, so false is returned only when an exception
			// escapes a command, and the command's own boolean is ignored.
			result = true;
    }
		catch(Exception e)
		{}

    return result;
  }
}
