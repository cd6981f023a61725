package com.brarator.cordova.plugin.dump.command;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commande d'export de fichiers XML en ZIP
 */
public class ExportCommand extends AbstractCommand
{
  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   */
  public ExportCommand(String applicationPackageName)
  {
  	super(applicationPackageName);
  }

	@Override
  public boolean execute(JSONArray args, CallbackContext callbackContext) throws JSONException 
  {
    boolean result = true;

  	try
  	{
  	  // Chemin du fichier de sortie
      final String filename = args.getString(0);
      // Fichiers à inclure dans le ZIP
      final JSONArray content = args.getJSONObject(1).getJSONArray("files");
      
      this._initFolder(filename);
      this._export(filename, content);

      callbackContext.success();
    }
    catch(Exception exception)
  	{
    	exception.printStackTrace();

      // En cas d'erreur, la callback error est retournée
      callbackContext.error(exception.getMessage());

      result = false;
    }
		
    return result;
  }

  /**
   * Initialisation du répertoire du fichier ZIP d'export
   * @param filename chemin relatif du fichier ZIP d'export
   */
  private void _initFolder(String filename)
  {
    // Création du répertoire destination si nécessaire
  	final String dirPath = this._getFileFolderPath(filename);
    this._createFolder(dirPath);
  }

  /**
   * Export des fichiers spécifiés dans archive ZIP
   * @param filename chemin relatif du fichier ZIP d'export 
   * @param content tableau d'objets JSON contenant le chemin et les données des fichiers à incure dans le ZIP
   * @throws IOException
   * @throws JSONException
   */
  private void _export(String filename, JSONArray content) throws JSONException, IOException
  {
    // Données en clair
    java.util.zip.ZipOutputStream zipOutputStream = new java.util.zip.ZipOutputStream(
      new FileOutputStream(this._getFileFullPath(filename)));

    try
    {
      // Parcourt des objets JSON contenant les fichiers à inclure au ZIP
      for(int fileIndex = 0; fileIndex < content.length(); ++fileIndex)
      {
        final JSONObject file = content.getJSONObject(fileIndex);
        final String name = file.getString("name");            
        byte[] data = file.getString("data").getBytes("UTF-8");

        // Ajout du fichier dans le ZIP
        java.util.zip.ZipEntry fileEntry = new java.util.zip.ZipEntry(name);
          
        zipOutputStream.putNextEntry(fileEntry);
        zipOutputStream.write(data, 0, data.length);
        zipOutputStream.closeEntry();
      }
    }
    finally
    {
      // Fermeture du ZIP, même en cas d'erreur
      zipOutputStream.close();
    }
  }
}
