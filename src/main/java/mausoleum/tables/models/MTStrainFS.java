package mausoleum.tables.models;

/**
 * The FactSheetsTableModel-Class doesn't differ from its superclass
 * by functionality. It only serves as a marker for fact sheet tables.
 */
public class MTStrainFS extends MTStrain {}
