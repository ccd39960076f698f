package mausoleum.main;

import mausoleum.cage.CageManager;
import mausoleum.helper.Zappler;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.RackManager;
import mausoleum.room.RoomManager;

/**
 * Class <CODE>MausoleumClientZ</CODE> is the zappler-only client for Mausoleum.
 */

public class MausoleumClientZ
{
  
  
  /**
   * Starts the pseudo client, initializes the static managers and starts the Zappler.
   */
  public static void main(String asinit[])
  {    
    // Connects and logs in first, since the managers need a user and a server. This exits unless
    // exactly one argument is given.
    MausoleumPseudoClient.main(asinit);
  
    //Nun die static Manager initialisieren
    
    MouseManager.init();
    CageManager.init();
    RackManager.init();
    RoomManager.init();
    
    //Und Zappen geht los
    
    new Zappler(false);
    
  } 

  

  

  //==============================================================================
}
