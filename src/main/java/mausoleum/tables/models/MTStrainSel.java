package mausoleum.tables.models;

/**
 * The SelectionTableModel-Class doesn't differ from its superclass
 * by functionality. It only serves as a marker for selection tables.
 */
public class MTStrainSel extends MTStrain {}
