package mausoleum.objectstore;

/***
 * Dummy
**/
public class Verjuenger { /* do nothing */ }
