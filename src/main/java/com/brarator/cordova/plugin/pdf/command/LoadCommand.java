package com.brarator.cordova.plugin.pdf.command;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commande de chargement de document PDF
 */
public class LoadCommand implements CommandInterface
{
	/**
	 * Chemin absolu du repertoire de base de l'application
	 */
	private String _baseFolderPath;

  /**
   * Chemin absolu du repertoire des fichiers de l'application
   */
	private String _applicationBaseFolderPath;

  /**
   * Nom du package de l'application
   */
  private String _applicationPackageName;

  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   */
	public LoadCommand(String applicationPackageName)
	{
		this._initPaths(applicationPackageName);
		this._applicationPackageName = applicationPackageName;
	}

  @Override
  public boolean execute(JSONArray args, CallbackContext callbackContext) throws JSONException 
  {
    boolean result = false;
    String filename = null,
           fileFullPath = null;
    File file = null;

  	try
  	{
      // Lecture des informations du PDF
      filename = args.getString(0);

      final boolean isRelativePath = args.getBoolean(1);
      this._initFolder(filename);

      // Configuration du chemin d'accès au fichier
      fileFullPath = (isRelativePath ? this._getFileFullPath(filename) : filename);

      // Création du fichier en mémoire
      file = new File(fileFullPath);

	    String base64Content = null;

      if(!file.exists())
        callbackContext.error("Fichier introuvable");
      else
      {
        try 
        {
          base64Content = Base64.encodeToString(this.loadFile(file), Base64.DEFAULT);
        }
        catch(IOException e)
        {
          e.printStackTrace();

          callbackContext.error("Erreur de lecture du fichier PDF :" + e.getMessage());

          return result;
        }

        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put("data", base64Content);

        callbackContext.success(jsonObject);

        result = true;
      }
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
   * Récupération des données d'un fichier
   * @param file le fichier à lire
   * @return un tableau d'octets contenant les données du fichier
   * @throws IOException lance une exception si problème de lecture du fichier
   */
  private byte[] loadFile(File file) throws IOException 
  {
    InputStream is = new FileInputStream(file);
    long length = file.length();

    // Création du tableau
    byte[] bytes = new byte[(int) length];
    
    try
    {
      // Lecture des données du fichier dans le tableau
      int offset = 0;
      int numRead = 0;
      while(offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) 
        offset += numRead;

      // Si nous n'avons pas lu totalement le fichier : erreur
      if(offset < bytes.length) 
        throw new IOException("Could not completely read file " + file.getName());
    }
    finally
    {
      // Fermeture du flux, même en cas d'erreur
      is.close();
    }

    return bytes;
  }

	/**
	 * Définition du chemin absolu du repertoire de base de l'application
	 * @param applicationPackageName nom du package de l'application
	 * @return l'instance LoadCommand
	 */
  private LoadCommand _initPaths(String applicationPackageName)
  {
		final boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		this._baseFolderPath = isSDPresent
			? android.os.Environment.getExternalStorageDirectory().toString()
			: android.os.Environment.getDataDirectory().toString() + "/data";

		this._applicationBaseFolderPath = this._baseFolderPath + "/" + applicationPackageName;
    this._applicationPackageName = applicationPackageName;

    return this;
  }

  /**
   * Création lu répertoire si nécessaire
   * @param filename chemin du fichier
   */
	private void _initFolder(String filename)
  {
    // Création du répertoire destination si nécessaire
  	final String dirPath = this._getFileFolderPath(filename);
    this._createFolder(dirPath);
  }

  /**
   * Création du répertoire à l'emplacement spécifié s'il n'existe pas
   * @param folderPath chemin absolu du répertoire
   */
  private void _createFolder(String folderPath)
  {
  	if(folderPath != null)
    {
      final File folder = new File(folderPath);

      if(!folder.exists())
      {
        final boolean mkDirResult = folder.mkdirs();

        if(!mkDirResult)
          throw new android.content.res.Resources.NotFoundException("Folder could not be created");
      }
    } 
  }

  /**
   * Récupération du chemin absolu du répertoire d'un chemin relatif de fichier PDF (sous print/)
   * @param filePath chemin relatif du fichier
   * @return chemin absolu du répertoire du fichier
   */
  private String _getFileFolderPath(String filePath)
  {
	  final File file = new File(filePath);
	  final String dirPath = file.getParent();

	  String folderPath = this._applicationBaseFolderPath + "/print";

	  if(dirPath != null)
	  	folderPath = _resolvePath(folderPath, dirPath);

	  return folderPath;
  }

  /**
   * Récupération du chemin abolsu d'un chemin relatif de fichier
   * @param filePath chemin relatif du fichier
   * @return chemin absolu du fichier
   */
  private String _getFileFullPath(String filePath)
  {
  	return _resolvePath(this._applicationBaseFolderPath + "/print", filePath);
  }

  /**
   * Construction du chemin absolu d'un chemin relatif, limité au répertoire de base indiqué
   * @param baseFolderPath chemin absolu du répertoire de base
   * @param relativePath chemin relatif
   * @return chemin absolu
   */
  private static String _resolvePath(String baseFolderPath, String relativePath)
  {
    final String fullPath = baseFolderPath + "/" + relativePath;

    try
    {
      final String basePath = new File(baseFolderPath).getCanonicalPath();
      final String targetPath = new File(fullPath).getCanonicalPath();

      if(!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
        throw new IllegalArgumentException("Path outside of base folder: " + relativePath);
    }
    catch(IOException e)
    {
      throw new IllegalArgumentException("Invalid path: " + relativePath);
    }

    return fullPath;
  }
}
