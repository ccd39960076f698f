/*
 * Declares the single method that gives an object's identifier string.
 */
package de.mellerel.netobjects.objectstore;

 public interface IdentifiableObject
  {
    String getIdentifierString();   
  } // IdentifiableObject
