/*
 * Carries an object's ID, type and group in serializable form, along with its browse name padded
 * by one space on each side. toString returns that name and compareTo orders by it, ignoring case.
 */
package de.mellerel.netobjects.objectstore;

import java.io.Serializable;

public class IDOSelectProxy implements Serializable,Comparable
{
  private static final long serialVersionUID = 1231231L;

  
  public long   ivID          = 0;
  public int    ivType        = 0;
  public String ivGroup       = null;
  
  public String ivDisplayVal       = "";  


    public IDOSelectProxy()
    {
    } // <init>


    
    public IDOSelectProxy(IDObject ido)
    {
      ivID       = ido.getID();
      ivGroup    = ido.getGroup();
      ivType     = ido.getTyp();
      // Example: the browse name Abc gives " Abc ".
      ivDisplayVal       = new StringBuffer(" ").append(ido.getBrowseName()).append(" ").toString(); 
    } // <init>



    public String toString()
    {
      return ivDisplayVal;  
    } // toString()


    
    public int compareTo(Object other)
    {    
      if (other instanceof IDOSelectProxy)
      {
        IDOSelectProxy idos = (IDOSelectProxy)other;

        return ivDisplayVal.compareToIgnoreCase(idos.ivDisplayVal);  
      } // if
      
      // Any argument that is not an IDOSelectProxy compares as equal.
      return 0;
    } // compareTo(...)



} // IDOSelectProxy
