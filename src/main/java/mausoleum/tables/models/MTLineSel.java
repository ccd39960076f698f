/*
 * Line table model that inherits every column, sort and display behaviour from MTLine unchanged.
 */
package mausoleum.tables.models;

  public class MTLineSel extends MTLine
  {
}
