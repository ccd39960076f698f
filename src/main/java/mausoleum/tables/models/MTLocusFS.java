/*
 * Locus table model that inherits every column, sort and display behaviour from MTLocus unchanged.
 */
package mausoleum.tables.models;

  public class MTLocusFS extends MTLocus
  {
}
