package mausoleum.helper;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.awt.Desktop;
import java.io.File;

import mausoleum.alert.Alert;

/**
 * Eine Datei aus dem File-System (meistens zu betrachtende Dokumente) im
 * von <CODE>java.awt.Desktop</CODE> bekannten Anwendungsprogramm bzw. dem
 * Standard-Anzeigeprogramm oeffnen.
 */
public class OpenStandardFiles implements Runnable
{
  /**
   * Runs once when the class loads and removes files a previous session left in the temp folder.
   */
  static
  {
    if (new File("tmpclientfiles").exists())
    {
      // Temp-Dateien einer frueheren Sitzung entfernen
      FileManager.deleteDir("tmpclientfiles",true);
    }
  }

  public static String getTempDir()
  {
    return "tmpclientfiles";
  }
  
  /**
   * Builds a path inside tmpclientfiles from proposedFilename, with the millisecond prefix keeping
   * names of the same file apart. Slashes, backslashes, quotes, semicolons and commas become '_'
   * so the name cannot leave the folder or split on the command line. The file is also marked for
   * deletion when the JVM exits.
   */
  public static String getPath(String proposedFilename)
  {
    FileManager.prepareDirs("tmpclientfiles");
    proposedFilename = StringHelper.gSub(proposedFilename,"/","_",true);
    proposedFilename = StringHelper.gSub(proposedFilename,"\\","_",true);
    proposedFilename = StringHelper.gSub(proposedFilename,"\"","_",true);
    proposedFilename = StringHelper.gSub(proposedFilename,"'","_",true);
    proposedFilename = StringHelper.gSub(proposedFilename,";","_",true);
    proposedFilename = StringHelper.gSub(proposedFilename,",","_",true);
    String path = "tmpclientfiles/"+MilliSpender.getMillis()+"_"+proposedFilename;
    File f = new File(path);
    f.deleteOnExit();
    return path;
  }
  
  /**
   * Daten in einer temporaeren Datei speichern und diese im
   * Standard-Anzeigeprogramm oeffnen.
   * 
   * @param data Primitives byte[] Array mit Daten, die in einer separaten
   * Datei unter Verwendung von proposedFilename gespeichert werden sollen.
   * @param proposedFilename Als "Grundlage" bzw. Teil des Dateinamens zu wah-
   * lender Name der temporaeren Datei
   */
  public static void openStandardFile(byte[] data, String proposedFilename)
  {
    String path = getPath(proposedFilename);
    FileManager.saveBytesToFile(path,data);
    // The constructor starts a thread that opens the file; this call does not wait for it.
    new OpenStandardFiles(new File(path)); // Oeffnet sich dann selbst ...
  }

  /**
   * Eine Datei aus dem File-System im Standard-Anzeigeprogramm oeffnen.
   * 
   * @param path Pfad zur zu oeffnenden Datei, direkt als Dateiname
   * zu uebergeben
   */
  public static void openStandardFile(String path)
  {
    openStandardFile(new File(path));
  }
  
  /**
   * Eine Datei aus dem File-System im von <CODE>java.awt.Desktop</CODE>
   * bekannten Anwendungsprogramm bzw. dem Standard-Anzeigeprogramm oeffnen.
   */
  public static void openStandardFile(File f)
  {
    boolean success = false;
    try 
    {
      Desktop.getDesktop().open(f);
      success = true;
    } 
    catch (Throwable t)
    {
    }
    if (!success)
    {
      try 
      {
        // Fall-Back ueber rundll32 (nur Windows)
        Runtime.getRuntime().exec(new String[] {"rundll32","url.dll,FileProtocolHandler",f.getAbsolutePath()});
      }
      catch (Exception e)
      {
        Alert.showAlert(Babel.get("COULDNOTOPENFILE"),true);
      }
    }
  }
  
  private File ivFile = null;
  
  /**
   * Starts the opening thread at once; the instance is only used as its Runnable.
   */
  private OpenStandardFiles(File pdfFile)
  {
    ivFile = pdfFile;
    new Thread(this).start();
  }
  
  @Override
  public void run() 
  {
    if (ivFile != null)
    {
      try
      {
        // Verzoegert im eigenen Thread oeffnen
        Thread.sleep(1000);
        openStandardFile(ivFile);
      }
      catch (Exception e)
      {
        Log.error("Problem bei \u00d6ffnen von Datei: "+ivFile,e,this);
      }
    }
  }

}
