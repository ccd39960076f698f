package mausoleum.tables.models;

/**
 * Relies entirely on the behaviour of MTMouse (snapshot of the mouse pool).
 */
public class MTMousePool extends MTMouse
{

}
