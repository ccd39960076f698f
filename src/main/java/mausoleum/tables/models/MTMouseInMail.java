/*
 * Inherits all behaviour of MTMouseMikro without any changes.
 */
package mausoleum.tables.models;

public class MTMouseInMail extends MTMouseMikro {
}
