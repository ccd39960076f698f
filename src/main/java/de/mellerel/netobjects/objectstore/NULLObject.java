package de.mellerel.netobjects.objectstore;

import java.io.Serializable;

/**
 * Placeholder for a null value in value maps, where a plain null could not be told apart from a
 * missing key.
 */
public class NULLObject implements Serializable
{

  private static final long serialVersionUID = 30746422130577412L;

  // NULLObjects spiegeln <null>-Werte wider; es wird nur diese einzige
  // Instanz bereitgestellt.
  public static final NULLObject INSTANCE = new NULLObject();
  
}
