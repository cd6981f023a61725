package com.brarator.cordova.plugin.dump.command;

import java.io.File;
import java.io.IOException;

/**
 * Classe abstraite pour les commandes
 */
public abstract class AbstractCommand implements CommandInterface
{
	/**
	 * Chemin absolu du repertoire de base de l'application
	 */
  private String _baseFolderPath;

  /**
   * Constructeur
   * @param applicationPackageName nom du package de l'application
   */
	public AbstractCommand(String applicationPackageName)
	{
		this._setBaseFolderPath(applicationPackageName);
		this._createFolder(this._baseFolderPath);
	}

	/**
	 * Définition du chemin absolu du repertoire de base de l'application
	 * @param applicationPackageName nom du package de l'application
	 */
  private void _setBaseFolderPath(String applicationPackageName)
  {
		final boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		this._baseFolderPath = isSDPresent
			? android.os.Environment.getExternalStorageDirectory().toString()
			: android.os.Environment.getDataDirectory().toString() + "/data";

		this._baseFolderPath += "/" + applicationPackageName;
  }

  /**
   * Création du répertoire à l'emplacement spécifié s'il n'existe pas
   * @param folderPath chemin absolu du répertoire
   */
  protected void _createFolder(String folderPath)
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
   * Récupération du chemin absolu du répertoire d'un chemin relatif de fichier 
   * @param filePath chemin relatif du fichier
   * @return chemin absolu du répertoire du fichier
   */
  protected String _getFileFolderPath(String filePath)
  {
	  final File file = new File(filePath);
	  final String dirPath = file.getParent();

	  String folderPath = this._baseFolderPath;

	  if(dirPath != null)
	  	folderPath = _resolvePath(folderPath, dirPath);

	  return folderPath;
  }

  /**
   * Récupération du chemin abolsu d'un chemin relatif de fichier
   * @param filePath chemin relatif du fichier
   * @return chemin absolu du fichier
   */
  protected String _getFileFullPath(String filePath)
  {
  	return _resolvePath(this._baseFolderPath, filePath);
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
