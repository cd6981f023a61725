package com.brarator.cordova.plugin.dump.command;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Commande de lister des fichiers d'un répertoire
 */
public class ListCommand extends AbstractCommand
{
  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   */
  public ListCommand(String applicationPackageName)
  {
  	super(applicationPackageName);
  }

	@Override
  public boolean execute(JSONArray args, CallbackContext callbackContext)
  {
    boolean result = false;

  	try
  	{
  	  // Chemin du répertoire
      final String folder = args.getString(0);

      if(!this._fileExists(this._getFileFullPath(folder)))
      	throw new java.io.FileNotFoundException();

      // Récupération de la liste des fichiers du répertoire
      final JSONArray resultArray = this._list(folder);

      // Callback success avec les données
      callbackContext.success(resultArray);

      result = true;
    }
    catch(Exception exception)
  	{
    	exception.printStackTrace();

      // En cas d'erreur, la callback error est retournée
      callbackContext.error(exception.getMessage());
    }
		
    return result;
  }

  /**
   * Vérifie si le répertoire existe
   * @param filename nom du répertoire (chemin absolu)
   * @return boolean true si le répertoire existe ; false sinon
   */
  private boolean _fileExists(String filename)
  {
    java.io.File file = new java.io.File(filename);
    
    return file.exists();
  }

  /**
   * Liste les fichiers d'un repertoire
   * @param folder chemin relatif du répertoire
   * @return tableau des noms des fichiers du répertoire
   */
  private JSONArray _list(String folder)
  {
  	JSONArray resultArray = new JSONArray();

  	java.io.File directory = new java.io.File(this._getFileFullPath(folder));
  	String folderRoot = (folder.endsWith("/") ? folder : folder + "/");

    final File[] listFiles = directory.listFiles();
    for(File file : listFiles) 
    {
      if (file.isFile())
        resultArray.put(folderRoot + file.getName());
    }

    return resultArray;
  }
}
