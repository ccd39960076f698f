/*
 * Opens an external gene page for the selected locus, with one instance for each of the two lookup
 * sites. checkAction reads the locus's site-specific ID attribute. When that ID is present, it
 * opens a browser at an address template with _ID_ replaced by the ID. Templates are loaded from
 * server files at class initialisation, chosen by whether the installation is the fish variant,
 * and a built-in template is used when the server gives none. Failures while launching the browser
 * are ignored.
 */
package mausoleum.inspector.actions.locus;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.util.Vector;

import mausoleum.helper.BrowserLauncher;
import mausoleum.locus.Locus;
import mausoleum.util.InstallationType;

public class LOAWeb extends LocusAction
{

  /**
   * Built-in fallback templates; _ID_ is the placeholder replaced by the locus ID.
   */
  private static String DEFAULTENSEMLADDRESS = InstallationType.isFish() ?
      "http://www.ensembl.org/Danio_rerio/geneview?gene=_ID_"
      : "http://www.ensembl.org/Mus_musculus/geneview?gene=_ID_";

  private static String DEFAULTMGIADDRESS = InstallationType.isFish() ?
      "http://zfin.org/action/marker/view/ZDB-GENE-_ID_"
      : "http://www.informatics.jax.org/javawi2/servlet/WIFetch?page=searchTool&query=MGI%3A_ID_&selectedQuery=Genes+and+Markers";

  /**
   * Fetched once when the class loads, so a template changed on the server takes effect only in a
   * newly started client.
   */
  private final static String ENSEMBL_ADDRESS = FileManager.getStringContentFromServer(
      InstallationType.isFish() ? "data/ensemblFish.txt" : "data/ensembl.txt");

  private final static String MGI_ADDRESS = FileManager.getStringContentFromServer(
      InstallationType.isFish() ? "data/mgiFish.txt" : "data/mgi.txt");

  private final boolean ivIsEnsembl;

  public LOAWeb(boolean isEnsembl)
  {
    ivIsEnsembl = isEnsembl;
  }

  @Override
  public String getBabel()
  {
    return ivIsEnsembl ? "SHOWENSEMBL" : "SHOWMGI";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    // Availability depends only on the ID attribute being non-blank; no role or privilege is
    // checked.
    String locusID = LOAWeb.getLocusString(selectedObjects, ivIsEnsembl ? "LOC_ENSEMBL_NAME" : "LOC_MGI_NAME");
    if (locusID != null)
    {
      res = true;
      if (testMode == true)
        LOAWeb.openUrl(ivIsEnsembl, locusID);
    }
    return res;
  }

  /**
   * Takes the ID directly, so it can be called without a Locus selection.
   */
  public static void openUrl(boolean isEnsembl, String locusID)
  {
    openURL(isEnsembl ? ENSEMBL_ADDRESS : MGI_ADDRESS, isEnsembl ? DEFAULTENSEMLADDRESS : DEFAULTMGIADDRESS, locusID);
  }

  // the address from the server wins, the built-in one is the fallback
  private static void openURL(String definedAddress, String defaultAddress, String id)
  {
    if (id != null)
    {
      // Only a null server template falls back to the built-in one.
      String address = definedAddress;
      if (address == null)
        address = defaultAddress;
      if (address != null)
      {
        // The template is trimmed, then _ID_ is replaced; with template "x?gene=_ID_" and ID "123"
        // the result is "x?gene=123".
        address = StringHelper.gSub(address.trim(), "_ID_", id);
        try
        {
          BrowserLauncher.openURL(address);
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  private static String getLocusString(Vector loci, String key)
  {
    Locus locus = LocusAction.getAliveSelectedLocus(loci);
    if (locus != null)
    {
      String res = locus.getString(key);
      if (res != null)
      {
        res = res.trim();
        if (res.length() != 0)
          return res;
      }
    }
    return null;
  }

}
