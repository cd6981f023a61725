package com.brarator.cordova.plugin.dump.command;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Commande d'import d'une archive ZIP
  */
public class ImportCommand extends AbstractCommand
{
  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   */
  public ImportCommand(String applicationPackageName)
  {
  	super(applicationPackageName);
  }

	@Override
  public boolean execute(JSONArray args, CallbackContext callbackContext)
  {
    boolean result = false;

  	try
  	{
  	  // Chemin du fichier d'import
      final String filename = args.getString(0);

      if(!this._fileExists(this._getFileFullPath(filename)))
      	throw new java.io.FileNotFoundException();

      final JSONObject resultObject = this._import(filename);

      // L'import est un succès : callback success avec les données
      callbackContext.success(resultObject);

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
   * Vérifie si un fichier existe
   * @param filename nom du fichier (chemin absolu)
   * @return boolean true si le fichier existe ; false sinon
   */
  private boolean _fileExists(String filename)
  {
    java.io.File file = new java.io.File(filename);
    
    return file.exists();
  }

  /**
   * Récupération des données des fichiers de l'archive ZIP
   * @param filename chemin relatif de l'archive
   * @return un objet JSON contenant le nom et les données de chaque fichier de l'archive
   * @throws IOException
   * @throws JSONException
   */
  private JSONObject _import(String filename) throws IOException, JSONException
  {
    final JSONObject resultObject = new JSONObject();
    final JSONArray content = new JSONArray();
    
    resultObject.put("files", content);

    // Ouverture de l'archive
    java.util.zip.ZipInputStream zipInputStream = new java.util.zip.ZipInputStream(new java.io.FileInputStream(this._getFileFullPath(filename)));
    java.util.zip.ZipEntry fileEntry = null;

    try
    {
      // Parcourt des fichiers de l'archive
      while((fileEntry = zipInputStream.getNextEntry()) != null)
      {
        final JSONObject json = new JSONObject();

        json.put("name", fileEntry.getName());

        byte[] buffer = new byte[2048];
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        
        int readLength = 0;

        // Lecture des données du fichier courant (décodage UTF-8 une fois tout lu)
        while(-1 != (readLength = zipInputStream.read(buffer)))
          data.write(buffer, 0, readLength);

        // Ajout de l'objet JSON dans le tableau d'objets
        json.put("data", data.toString("UTF-8"));
        content.put(json);
      }
    }
    finally
    {
      // Fermeture du flux, même en cas d'erreur
      zipInputStream.close();
    }

    return resultObject;
  }
}
