/*
 * Holds a dated task with a trimmed description and a pseudo ID, and compares tasks on all three
 * values. It serializes itself by hand through Externalizable, writing and reading the fields in
 * one fixed order.
 */
package mausoleum.mouse;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Ein Task, eine serverseitige Aufgabe,
 * wird per Externalizable serialisiert.
 */
public class Task
implements Externalizable
{
  static final long serialVersionUID = -8717671986526504937L;

  public int   		ivDatum = 	0;

  public String    	ivDescription="";

  public long 	ivPseudoID=0l;

  //noetig fuer Externalizable
  public Task()
  {
  }

  //Konstruktor
  public Task(
    int datum,
    String description,
    long pseudoID)
  {
    ivDatum = datum;
    // A null description keeps the empty-string default, so ivDescription is never null after this
    // constructor, and trimming makes " x " equal to "x" under equals.
    if(description != null) ivDescription = description.trim();
    ivPseudoID = pseudoID;
  }

  public boolean equals(Object obj)
  {
    if(obj instanceof Task)
    {
      Task t = (Task)obj;
      if(ivDatum != t.ivDatum) return false;
      else if(ivPseudoID != t.ivPseudoID) return false;
      else return(ivDescription.equals(t.ivDescription));
    }
    else return false;
  }

  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
   	// The read order int, object, long must match writeExternal exactly, or the fields are
   	// misread.
   	ivDatum = in.readInt();
   	ivDescription = (String)in.readObject();
   	ivPseudoID = in.readLong();
  }

  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    out.writeInt(ivDatum);
   	out.writeObject(ivDescription);
   	out.writeLong(ivPseudoID);
  }
}
