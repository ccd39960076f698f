package de.mellerel.netobjects.objectstore;

import java.util.HashSet;
import java.util.Vector;

/**
 * Dieses Interface soll von Klassen implementiert werden, 
 * die Objekte vom IDObject-Server empfangen wollen.
 */
public interface ObjectConsumer
{
  /**
   * Nimmt das vom Server kommende Objekt auf.
   * 
   * @param ido
   *          ankommendes Objekt
   */  
  void handleNewObject(IDObject ido);

  /**
   * Nimmt die vom Server kommenden Objekte auf.
   * 
   * @param objekte
   *          ankommende Objekte
   */  
  void handleNewObjects(Vector objekte);

    
  /**
   * @param objectType
   *           Objekttyp
   * @param group
   *          Gruppe in der das Objekt seinen Sitz hat
   * @param identifiers
   *          Keys der betroffenen Objekte
   */  
  void objectLeftServiceRoom(int objectType,String group,HashSet identifiers);
}
