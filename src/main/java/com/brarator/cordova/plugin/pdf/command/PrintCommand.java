package com.brarator.cordova.plugin.pdf.command;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import com.brarator.cordova.plugin.pdf.generator.PDFGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Commande d'impression de document PDF
 */
public class PrintCommand implements CommandInterface
{
	/**
	 * Chemin absolu du repertoire de base de l'application
	 */
	private String _baseFolderPath,
   
  /**
   * Chemin absolu du repertoire des fichiers de l'application
   */
                 _applicationBaseFolderPath;

  /**
   * Activité de l'application principale
   */
  private Activity _activity = null;

  /**
   * Gestionnaire des packages de l'application principale
   */
  private PackageManager _packageManager = null;

  /**
   * Nom du package de l'application
   */
  private String _applicationPackageName;

  /**
   * Gestionnaire des assets
   */
  private AssetManager _assetManager;

  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   * @param activity activité de l'application principale Cordova
   * @param packageManager gestionnaire des packages de l'application
   * @param assetManager gestionnaire des assets de l'application
   */
	public PrintCommand(String applicationPackageName, Activity activity, PackageManager packageManager, AssetManager assetManager)
	{
		this._initPaths(applicationPackageName);
		this._activity = activity;
    this._packageManager = packageManager;
    this._applicationPackageName = applicationPackageName;
    this._assetManager = assetManager;
	}

	@Override
  public boolean execute(JSONArray args, CallbackContext callbackContext) throws JSONException
  {
    boolean result = true;
    String filename = null,
           fileFullPath = null;

  	try
  	{
  	  // Chemin du fichier d'export, données XML et nom du fichier XSL en assets
  		filename = args.getString(0);
      final String xmlData = args.getString(1);
      final String xslFile = args.getString(2);

	    this._initFolder(filename);
      fileFullPath = this._getFileFullPath(filename);

      if(!this._generatePDF(filename, xslFile, xmlData))
        throw new IOException("Erreur de création du fichier PDF");

      if(!this._previewPDF(fileFullPath))
        throw new IOException("Erreur d'ouverture du fichier PDF");

      // Succès : callback success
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
   * Génère un document PDF à partir des données XML et du fichier XSL
   * @param filename chemin relatif du fichier PDF à générer
   * @param xslFile nom du fichier XSL en assets
   * @param xmlData données XML
   * @return le résultat de la génération du PDF
   * @throws IOException
   */
  private boolean _generatePDF(String filename, String xslFile, String xmlData) throws IOException
  {
    PDFGenerator pdf = new PDFGenerator(this._baseFolderPath, this._applicationPackageName, this._assetManager);

    return pdf.createPDF(filename, xmlData, xslFile);

  }

  /**
   * Imprime un document PDF
   * @param fileFullPath Chemin absolu du fichier à imprimer
   * @return retourne true si le fichier PDF a été envoyé dans l'application d'impression PDF,
   * false si erreur ou si l'application n'est pas installée.
   */
  private boolean _printPDF(String fileFullPath)
  {
    boolean result = false;
    File file = new File(fileFullPath);

    if(file.exists())
    {
      // Création de l'intent
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), "application/pdf");

      try
      {
        // Lancement du PDF dans PrinterShare
        ComponentName componentName = new ComponentName("com.dynamixsoftware.printershare","com.dynamixsoftware.printershare.ActivityPrintPDF") ;
        this._packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        intent.setComponent(componentName);
        this._activity.startActivity(intent);
        result = true;
      } 
      catch(PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Ouvre le document PDF dans un lecteur choisi par l'utilisateur
   * @param fileFullPath chemin absolu du fichier PDF
   * @return true si le lecteur a été lancé ; false sinon
   */
  private boolean _previewPDF(String fileFullPath)
  {
    boolean result = false;
    File file = new File(fileFullPath);

    if(file.exists())
    {
      // Création de l'intent
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), "application/pdf");

      try
      {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent intentChooser = Intent.createChooser(intent, "Ouverture PDF");
        this._activity.startActivity(intentChooser);

        result = true;
      } 
      catch (Exception e)
      {
        // Instructions si aucun lecteur PDF n'est détecté
        e.printStackTrace();
      }
    }

    return result;
  }

	/**
	 * Définition du chemin absolu du repertoire de base de l'application
	 * @param applicationPackageName nom du package de l'application
	 * @return l'instance PrintCommand
	 */
  private PrintCommand _initPaths(String applicationPackageName)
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
   * @param filename chemin relatif du fichier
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
