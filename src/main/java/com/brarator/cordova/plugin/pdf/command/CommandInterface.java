package com.brarator.cordova.plugin.pdf.command;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Interface générique des commandes
 */
public interface CommandInterface 
{
	/**
	 * Exécution de la commande
	 * @param args les paramètres JSON
	 * @param callbackContext la callback de sortie
	 * @return true si la commande a réussi ; false sinon.
	 * @throws JSONException 
	 */
  public boolean execute(final JSONArray args, final CallbackContext callbackContext) throws JSONException;
}
