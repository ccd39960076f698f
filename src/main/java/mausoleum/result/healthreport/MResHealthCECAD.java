/*
 * A single shared health report that declares row IDs 0 to 32 and registers one row per ID with
 * SpecialResultHelper types and label keys. The row count handed to the superclass comes from the
 * highest ID. addLines registers COL_AUGE_TRUEB right after COL_AUGE_FEHLT even though its ID is
 * the highest, and rearrangeVisibleRows gives any supplied row order that same placement. The
 * report supplies no preset values and lets the performer be edited.
 */
package mausoleum.result.healthreport;

import java.util.HashMap;
import java.util.Vector;

import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;

public class MResHealthCECAD extends SpecialResult {

	/** diese konstanten definieren die ID's der Zeilentypen */
	private static final int COL_WASSERK=0;
	private static final int COL_PENIS=1;
	private static final int COL_BLIND=2; 		// L+ R+ oder Links OK, Rechts OK
	private static final int COL_AUGE_VERKLEBT=3; 		// L+ R+ oder Links OK, Rechts OK
	private static final int COL_AUGE_FEHLT=4;	// L+ R+ oder Links OK, Rechts OK
	private static final int COL_GLIED_FEHLT=5;
	private static final int COL_MICKERLING=6;
	private static final int COL_EITER=7;
	private static final int COL_ENTZUENDUNG=8;
	private static final int COL_GEWICHT=9;
	private static final int COL_TUMOR=10;
	private static final int COL_STRUPPIG=11;
	private static final int COL_ABDOMEN=12;
	private static final int COL_KAUERND=13;
	private static final int COL_DURCHFALL=14;
	private static final int COL_BERUEHRUNG=15;
	private static final int COL_LAEHMUNG=16;
	private static final int COL_ZNS=17;
	private static final int COL_URIN=18;
	private static final int COL_BLUTUNG=19;
	private static final int COL_BISSWUNDE=20;
	private static final int COL_SELBSTVERSTUEMMLER=21;
	private static final int COL_VERLETZUNGEN=22;
	private static final int COL_INFEKTION=23;
	private static final int COL_ELEFANTENZAEHNE=24;
	private static final int COL_DEHYDRATION=25;
	private static final int COL_HALTUNG=26;
	private static final int COL_DARM_VORFALL=27;
	private static final int COL_AGGRESSION=28;
	private static final int COL_HYPERAKTIV=29;
	private static final int COL_FEHLGEBURT=30;
	private static final int COL_SONSTIGES=31;
	private static final int COL_AUGE_TRUEB=32; // Links, Rechts

	/**
	 * ANZ_COLS, the row count given to the superclass, is derived from this, so an ID above 32
	 * needs this raised to match: with 32 the report has 33 rows, IDs 0 through 32.
	 */
	private static final int MAX_COL=32; // unbedingt ändern wenn neue Zeile dazukommt!
	private static final int ANZ_COLS=MAX_COL+1;

	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance.
	 */
	public static final MResHealthCECAD INSTANCE=new MResHealthCECAD();
	// ----------------------------------------------------------------------------
	/** privater Konstruktor */
    private MResHealthCECAD(){
    	// Besides the row count of 33, the superclass receives two fixed numbers whose meaning is
    	// defined there.
    	super(ANZ_COLS,-42L,1001);
	}

    public String getTitelBabel(){ return "HR_REPORT"; }
    
    
    /** no predefined values for this report. */
    public java.util.HashMap getPresetValues(java.util.Vector mice){
    	// Returns null unconditionally rather than an empty map, whatever mice are passed.
    	return null;
    }
    
    /** no predefined values per mouse for this report. */
    public java.util.Vector getPresetValuesForEachMouse(java.util.Vector mice){
    	// Like getPresetValues, returns null unconditionally instead of an empty vector.
    	return null;
    }

    public boolean wantsPerformerEditable(){
    	return true;
    }
    
    /** registers the rows of the report; the cloudy-eye row follows the missing-eye row */
    public void addLines(){
    	// Each call passes a row ID, a SpecialResultHelper input type, a label key, two true flags
    	// and two null arguments; all 33 IDs from 0 to 32 are registered once each.
    	addElement(COL_WASSERK, SpecialResultHelper.TYPE_BOOL, "RHR_WASSERK",true,true,null,null); 
    	addElement(COL_PENIS, SpecialResultHelper.TYPE_CHOICE_LMS, "RHR_PENIS",true,true,null,null); 
    	addElement(COL_BLIND, SpecialResultHelper.TYPE_LR_BOOL, "RHR_BLIND",true,true,null,null); 

		
    	addElement(COL_AUGE_VERKLEBT, SpecialResultHelper.TYPE_LR_BOOL, "RHR_AUGE_VERKLEBT",true,true,null,null); 
    	addElement(COL_AUGE_FEHLT, SpecialResultHelper.TYPE_LR_BOOL, "RHR_AUGE_FEHLT",true,true,null,null); 
    	// Registered out of ID order, between IDs 4 and 5, so position in this list cannot be
    	// inferred from the ID.
    	addElement(COL_AUGE_TRUEB, SpecialResultHelper.TYPE_LR_BOOL, "RHR_AUGE_TRUEB",true,true,null,null); 
    	addElement(COL_GLIED_FEHLT, SpecialResultHelper.TYPE_TEXT, "RHR_GLIED_FEHLT",true,true,null,null);
    	addElement(COL_MICKERLING, SpecialResultHelper.TYPE_BOOL, "RHR_MICKERLING",true,true,null,null);
    	addElement(COL_EITER, SpecialResultHelper.TYPE_TEXT, "RHR_EITER",true,true,null,null);
    	addElement(COL_ENTZUENDUNG, SpecialResultHelper.TYPE_CHOICE_LMS, "RHR_ENTZUENDUNG",true,true,null,null);
    	addElement(COL_GEWICHT, SpecialResultHelper.TYPE_TEXT, "RHR_GEWICHT",true,true,null,null);
    	addElement(COL_TUMOR, SpecialResultHelper.TYPE_TEXT, "RHR_TUMOR",true,true,null,null);
    	addElement(COL_STRUPPIG, SpecialResultHelper.TYPE_CHOICE_LMS, "RHR_STRUPPIG",true,true,null,null);
    	addElement(COL_ABDOMEN, SpecialResultHelper.TYPE_CHOICE_LMS, "RHR_ABDOMEN",true,true,null,null);
    	addElement(COL_KAUERND, SpecialResultHelper.TYPE_BOOL, "RHR_KAUERND",true,true,null,null);
    	addElement(COL_DURCHFALL, SpecialResultHelper.TYPE_BOOL, "RHR_DURCHFALL",true,true,null,null);
    	addElement(COL_BERUEHRUNG, SpecialResultHelper.TYPE_BOOL, "RHR_BERUEHRUNG",true,true,null,null);
    	addElement(COL_LAEHMUNG, SpecialResultHelper.TYPE_TEXT, "RHR_LAEHMUNG",true,true,null,null);
    	addElement(COL_ZNS, SpecialResultHelper.TYPE_TEXT, "RHR_ZNS",true,true,null,null);
    	addElement(COL_URIN, SpecialResultHelper.TYPE_TEXT, "RHR_URIN",true,true,null,null);
    	addElement(COL_BLUTUNG, SpecialResultHelper.TYPE_TEXT, "RHR_BLUTUNG",true,true,null,null);
    	addElement(COL_BISSWUNDE, SpecialResultHelper.TYPE_TEXT, "RHR_BISSWUNDE",true,true,null,null);
    	addElement(COL_SELBSTVERSTUEMMLER, SpecialResultHelper.TYPE_TEXT, "RHR_SELBSTVERSTUEMMLER",true,true,null,null);
    	addElement(COL_VERLETZUNGEN, SpecialResultHelper.TYPE_TEXT, "RHR_VERLETZUNGEN",true,true,null,null);
    	addElement(COL_INFEKTION, SpecialResultHelper.TYPE_TEXT, "RHR_INFEKTION",true,true,null,null);
    	addElement(COL_ELEFANTENZAEHNE, SpecialResultHelper.TYPE_TEXT, "RHR_ELEFANTENZAEHNE",true,true,null,null);
    	addElement(COL_DEHYDRATION, SpecialResultHelper.TYPE_BOOL, "RHR_DEHYDRATION",true,true,null,null);
    	addElement(COL_HALTUNG, SpecialResultHelper.TYPE_TEXT, "RHR_HALTUNG",true,true,null,null);
    	addElement(COL_DARM_VORFALL, SpecialResultHelper.TYPE_CHOICE_LMS, "RHR_DARM_VORFALL",true,true,null,null);
    	addElement(COL_AGGRESSION, SpecialResultHelper.TYPE_BOOL, "RHR_AGGRESSION",true,true,null,null);
    	addElement(COL_HYPERAKTIV, SpecialResultHelper.TYPE_BOOL, "RHR_HYPERAKTIV",true,true,null,null);
    	addElement(COL_FEHLGEBURT, SpecialResultHelper.TYPE_TEXT, "RHR_FEHLGEBURT",true,true,null,null);
    	addElement(COL_SONSTIGES, SpecialResultHelper.TYPE_TEXT, "RHR_SONSTIGES",true,true,null,null);
    }

	/** moves the cloudy-eye row directly behind the missing-eye row */
	public java.util.Vector rearrangeVisibleRows(java.util.Vector reihenfolge){
    	// Works on a copy so the caller's vector is left unchanged.
    	java.util.Vector newReihenfolge=new java.util.Vector(reihenfolge);
    	// Lookups use new Integer objects and rely on Integer equality by value, not on identity.
    	int pos1=newReihenfolge.indexOf(new Integer(COL_AUGE_FEHLT));
    	Integer augeTrueb=new Integer(COL_AUGE_TRUEB);
    	int pos2=newReihenfolge.indexOf(augeTrueb);
    	
    	// If either row is absent the copy is returned in its original order.
    	if(pos1!=-1 && pos2!=-1) {
    		// Removes only the first matching element.
    		newReihenfolge.remove(augeTrueb);
    		// The index is looked up again because removing an earlier element shifts it: for [32,
    		// 3, 4, 5], pos1 is 2, the removal gives [3, 4, 5], pos1 becomes 1, and the insert at
    		// 2 yields [3, 4, 32, 5].
    		pos1=newReihenfolge.indexOf(new Integer(COL_AUGE_FEHLT));
    		newReihenfolge.insertElementAt(augeTrueb, pos1+1);
		}
		// When both rows were present, COL_AUGE_TRUEB now sits directly after COL_AUGE_FEHLT and
		// every other row keeps its relative order.
		return newReihenfolge;
	}

}
