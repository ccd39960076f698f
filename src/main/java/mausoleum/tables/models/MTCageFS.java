/*
 * Named subclass of MTCage that adds nothing and inherits everything.
 */
package mausoleum.tables.models;

public class MTCageFS extends MTCage
{

}
