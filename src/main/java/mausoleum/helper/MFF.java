/*
 * A Swing file-chooser filter that accepts directories and files whose lowercase name ends with
 * one of its extensions. Built-in types index the parallel EXTENSIONS and DESCRIPTIONS tables and
 * are shared through getFilter's cache. The array constructor builds custom filters.
 * polishFullPath adds the extension to a path when the filter has exactly one extension.
 */
package mausoleum.helper;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class MFF extends FileFilter
{
  public static final int TYPE_TXT   = 0;
  public static final int TYPE_CSV   = 1;
  public static final int TYPE_XLS   = 2;
  public static final int TYPE_PDF   = 3;
  public static final int TYPE_XML   = 4;
  public static final int TYPE_IMAGE = 5;
  public static final int TYPE_ZIP   = 6;
  
  /**
   * Entries are ordered by the TYPE_ constants, and each is a String[] of dotted lowercase
   * suffixes. DESCRIPTIONS must follow the same order, because the constructor checks only against
   * this array's length.
   */
  public static final Object[] EXTENSIONS = {new String[]{".txt"}, new String[]{".csv"}, new String[]{".xls"}, 
                                             new String[]{".pdf"}, new String[]{".xml"}, new String[]{".gif", ".jpg", ".jpe", ".jpeg", ".png"},
                                             new String[]{".zip"}};
  public static final String[] DESCRIPTIONS = {"TXT files (*.txt)", "CSV files (*.csv)", "Excel files (*.xls)", "PDF files (*.pdf)", "XML files (*.xml)", "Images (*.gif, *.jpg, *.jpe, *.jpeg, *.png)",
                                               "ZIP files (*.zip)"};
   
  /**
   * Maps a boxed type number to the one MFF instance that getFilter hands out for that type.
   */
  private static Hashtable cvStandardFilters = new Hashtable();
  
  /**
   * Builds the filter on first request and then reuses it. An unknown type makes the constructor
   * throw, so nothing is cached for it.
   */
  public static MFF getFilter(int typ)
  {    
    Integer key = new Integer(typ);
    MFF res = (MFF)cvStandardFilters.get(key);
    if (res == null)
    {
      res = new MFF(typ);
      cvStandardFilters.put(key, res);
    }
    return res;
  }
  
  private String[] ivExtensions = null;
  private String ivDescription = null;
  
  public MFF(int standardTyp)
  {
    if ((standardTyp >= 0) && (standardTyp < EXTENSIONS.length))
    {
      ivExtensions = (String[])EXTENSIONS[standardTyp];
      ivDescription = DESCRIPTIONS[standardTyp];
    }
    else throw new IllegalArgumentException(new StringBuffer("Unknown type of FileFilter: ").append(standardTyp).toString());
  }
    
  /**
   * The caller's extensions array is rewritten in place: each entry is lowercased and trimmed.
   * Matching uses endsWith, so an extension given without a leading dot matches any name ending in
   * those letters.
   */
  public MFF(String[] extensions, String descriprion)
  {
    if ((extensions == null) || (extensions.length == 0)) 
      throw new IllegalArgumentException(new StringBuffer("Illegal value for extensions for FileFilter: ").append(extensions).toString());
    // Rejects null or blank entries, and also a null or blank description (after trimming).
    for (int i=0;i<extensions.length;i++)
      if ((extensions[i] == null) || (extensions[i].trim().length() == 0)) 
        throw new IllegalArgumentException(new StringBuffer("Illegal value for extensions for FileFilter: ").append(extensions[i]).toString());
      else extensions[i] = extensions[i].toLowerCase().trim();
    if (descriprion == null) 
      throw new IllegalArgumentException(new StringBuffer("Illegal value for descriprion for FileFilter: ").append(descriprion).toString());
    descriprion = descriprion.trim();
    if (descriprion.length() == 0) 
      throw new IllegalArgumentException(new StringBuffer("Illegal value for descriprion for FileFilter: ").append(descriprion).toString());
    ivExtensions = extensions;
    ivDescription = descriprion;
  } 
  
  /**
   * Only to use, if there is really only one extension.
   */
  public String polishFullPath(String fullPath)
  {
    // With one extension, "report" becomes "report.pdf", while "Report.PDF" is returned unchanged
    // because the check ignores case. Filters with several extensions return the path untouched.
    if ((ivExtensions != null) && (ivExtensions.length == 1))
    {
      if (fullPath.toLowerCase().trim().endsWith(ivExtensions[0].toLowerCase())) return fullPath;
      return new StringBuffer(fullPath).append(ivExtensions[0]).toString();
    }
    return fullPath;
  }

  public boolean accept(File f)
  {
    if (f != null)
    {
      // Directories are accepted so the chooser can still browse into folders.
      if (f.isDirectory()) return true;
      String filename = f.getName();
      // Names starting with a dot are rejected even when their extension matches.
      if (filename.startsWith(".")) return false;
      // Only the file name is lowercased here. The stored extensions are already lowercase from
      // the built-in table or the custom constructor.
      for (int i=0;i<ivExtensions.length;i++)
        if (filename.toLowerCase().endsWith(ivExtensions[i]))
          return true;
    }
    return false;
  }

  public String getDescription()
  {
    return ivDescription;
  }

}
