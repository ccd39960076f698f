package mausoleum.helper;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Oeffnet eine Adresse im Standard-Browser des Systems.
 */
public abstract class BrowserLauncher
{
  /**
   * Oeffnet url ueber java.awt.Desktop oder, wo das nicht geht, ueber den Oeffner des
   * Betriebssystems.
   *
   * @throws IOException wenn kein Browser gestartet werden kann
   */
  public static void openURL(String url) throws IOException
  {
    // Any failure here, including a malformed URI or a browse error, falls through to the system
    // opener below.
    try
    {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    }
    catch (Exception e)
    {
      // weiter mit dem Oeffner des Betriebssystems
    }
    String os = System.getProperty("os.name", "").toLowerCase();
    String[] cmd;
    if (os.startsWith("windows"))
    {
      cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
    }
    else if (os.startsWith("mac"))
    {
      cmd = new String[] { "open", url };
    }
    else
    {
      cmd = new String[] { "xdg-open", url };
    }
    // exec throws only if the command cannot be started. If the opener starts but fails to show
    // the address, nothing is reported here.
    Runtime.getRuntime().exec(cmd);
  }
}
