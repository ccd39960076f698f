/*
 * Reads single entries out of the application's own jar and can write an entry's bytes to a file,
 * creating the target directory when it is missing. The jar's file name is worked out once from
 * the class path and cached.
 */
package mausoleum.helper;

import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JARHelper {
  
  private static String cvJarName = null;

  /**
   * The first of Server.jar, Client.jar, Administrator.jar and Test.jar found in the class path
   * wins. A class path under three characters, or one with none of these names, keeps
   * lib/Client.jar, resolved against the working directory.
   */
  private static String getJarName() {
    if (cvJarName != null) return cvJarName;
    String jarname = "lib/Client.jar";
    String classPath = System.getProperty("java.class.path",".");
    if (classPath != null && classPath.length() > 2) {
      if (classPath.indexOf("Server.jar") != -1) {
        jarname = "Server.jar";
      } else
      if (classPath.indexOf("Client.jar") != -1) {
        jarname = "Client.jar";
      } else
      if (classPath.indexOf("Administrator.jar") != -1) {
        jarname = "Administrator.jar";
      } else
      if (classPath.indexOf("Test.jar") != -1) {
        jarname = "Test.jar";
      }
    }
    cvJarName = jarname;
    return jarname;
  }
  
  public static void extractFileToDir(String inpath,String outdir,String outname) {
    byte[] b = extractFile(inpath);
    if (b == null) return;
    try {
      File f = new File(outdir);
      if (!f.exists()) f.mkdirs();
      FileOutputStream fos = new FileOutputStream(outdir+File.separator+outname);
      fos.write(b);
      fos.flush();
      fos.close();
    }catch (Exception e){
      Log.error("Problem bei extractFileToDir <"+inpath+">",e,JARHelper.class);
    }
  }
  
  public static byte[] extractFile(String filename) {
    byte[] b = (byte[])null;
    try {
      File fi = new File(getJarName());

      ZipFile zip = new ZipFile(fi);

      ZipEntry entry = zip.getEntry(filename);
      // The buffer is sized from the entry's recorded size. A missing entry makes getEntry return
      // null; the resulting exception is logged and null is returned.
      long siz = entry.getSize();
      b = new byte[(int)siz];
      InputStream fis = zip.getInputStream(entry);

      int off = 0;
      while (off != -1) {
        int gel = fis.read(b,off,b.length-off);
        if (off+gel == b.length) off = -1;
        else off += gel;
      }
      fis.close();
      fis = null;
      zip.close();
      zip = null;

      return b;
    } catch (Exception e) {
      Log.error("Problem bei extractFile: ",e,JARHelper.class);
      return null;
    }
  }
}
