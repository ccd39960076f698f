/*
 * Subclass of MTUser that adds nothing, so it behaves identically.
 */
package mausoleum.tables.models;

public class MTUserSel extends MTUser {
}
