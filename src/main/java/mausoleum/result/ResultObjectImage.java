/*
 * Holds an image result: the original file name, size and raw bytes, a thumbnail stored as an int
 * pixel array with its own size, and a comment. writeExternal and readExternal store all six
 * fields after a version number. getValueStringNew and evalValueStringNew use a Base64 text form
 * that leaves out the original bytes. evalValueString reads only the size and text fields from XML
 * attributes. ivImage is not persisted; MResult.getRepresentation builds it from the thumbnail.
 */
package mausoleum.result;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.XMLNode;

import java.awt.Dimension;
import java.awt.Image;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

public class ResultObjectImage implements Externalizable
{
  static final long serialVersionUID = -8717671986526504937L;

  // VERSION: 1

  private static final int SER_VER = 1;

  public String ivOrigFilename = null;
  public Dimension ivOrigDim = null;
  public byte[] ivOrigData;
  /*------------------------------------*/
  public Dimension ivThumbDim;
  public int[] ivThumbData;
  public String ivComment;

  /**
   * Transient and not written by writeExternal, so it is null after reading and is rebuilt on
   * demand.
   */
  public transient Image ivImage;

//****************************************************************************
  public boolean equals (Object obj)
  {
    // Only the file name, both sizes and the comment are compared, so images that differ only in
    // pixels or original bytes are equal. These fields must be non-null on this side.
    if (obj != null && (obj instanceof ResultObjectImage))
    {
      ResultObjectImage roi = (ResultObjectImage) obj;
      if (ivOrigFilename.equals (roi.ivOrigFilename) &&
          ivOrigDim.equals (roi.ivOrigDim) &&
          ivThumbDim.equals (roi.ivThumbDim) &&
          ivComment.equals (roi.ivComment))
        return true;
    }
    return false;
  }

//****************************************************************************
  /**
   * Not the orig data are supported.
  */

  public String getValueStringNew()
  {
    StringBuffer msb = new StringBuffer ();
    // Fields are joined with '|' in the order name, original width and height, thumbnail width and
    // height, comment, pixels, and evalValueStringNew reads them back by these positions 0 to 6.
    // The name and comment are Base64-encoded first, and the Base64 alphabet has no '|'.
    msb.append (Base64Manager.encodeBase64 (ivOrigFilename)).append ("|");
    msb.append (ivOrigDim.width).append ("|");
    msb.append (ivOrigDim.height).append ("|");
    msb.append (ivThumbDim.width).append ("|");
    msb.append (ivThumbDim.height).append ("|");
    msb.append (Base64Manager.encodeBase64 (ivComment)).append ("|");
    msb.append (IDObjectXMLHandler.getTransport (ivThumbData, true, true)).append ("|");
    return Base64Manager.encodeBase64 (msb.toString());
  }

//****************************************************************************
  public void evalValueStringNew (String s)
  {
    // Reverses getValueStringNew: it decodes the outer Base64, splits at '|' and reads the seven
    // fields by position. ivOrigData is left as it was.
    s = Base64Manager.getDecodedString (s);
    Vector v = StringHelper.splitStringByAny (s, "|");
    ivOrigFilename = Base64Manager.getDecodedString ((String) v.elementAt (0));
    ivOrigDim = new Dimension();
    ivOrigDim.width = Integer.parseInt ((String) v.elementAt (1));
    ivOrigDim.height = Integer.parseInt ((String) v.elementAt (2));
    ivThumbDim = new Dimension();
    ivThumbDim.width = Integer.parseInt ((String) v.elementAt (3));
    ivThumbDim.height = Integer.parseInt ((String) v.elementAt (4));
    ivComment = Base64Manager.getDecodedString ((String) v.elementAt (5));
    ivThumbData = (int[]) IDObjectXMLHandler.getObject ((String) v.elementAt (6), null, true);
  }

//****************************************************************************
  public void evalValueString (XMLNode node)
  {
    // Missing attributes default to "" for the name and comment and to 100 for each size.
    // Non-numeric sizes throw NumberFormatException, and the thumbnail pixels and original bytes
    // are not touched.
    ivOrigFilename = node.getAttributeValue ("origFileName", "");
    ivOrigDim = new Dimension();
    ivOrigDim.width = Integer.parseInt (node.getAttributeValue ("origWidth", "100"));
    ivOrigDim.height = Integer.parseInt (node.getAttributeValue ("origHeight", "100"));
    ivThumbDim = new Dimension();
    ivThumbDim.width = Integer.parseInt (node.getAttributeValue ("thumbWidth", "100"));
    ivThumbDim.height = Integer.parseInt (node.getAttributeValue ("thumbHeight", "100"));
    ivComment = node.getAttributeValue ("comment", "");
  }

//****************************************************************************
  public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
  {
    // Fields are read only for version 1; any other version leaves all fields unchanged.
    int version = in.readInt();

    if (version == 1)
    {
      ivOrigFilename = (String) in.readObject();
      ivOrigDim = (Dimension) in.readObject();
      ivOrigData = (byte[]) in.readObject();
      ivThumbDim = (Dimension) in.readObject();
      ivThumbData = (int[]) in.readObject();
      ivComment = (String) in.readObject();
    }
  }

//****************************************************************************
  public void writeExternal (ObjectOutput out) throws IOException
  {
    // The write order must match readExternal exactly, since fields are read back by position.
    out.writeInt (SER_VER);

    out.writeObject (ivOrigFilename);
    out.writeObject (ivOrigDim);
    out.writeObject (ivOrigData);
    out.writeObject (ivThumbDim);
    out.writeObject (ivThumbData);
    out.writeObject (ivComment);
  }

}
