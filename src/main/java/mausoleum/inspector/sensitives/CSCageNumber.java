/*
 * Inspector field for the number of a single selected cage, stored as CAG_PSEUDOID. adaptToVector
 * loads the number and remembers it. actionPerformed asks for a new number and accepts it only for
 * a one-cage selection that passes PopeAlert's collision check on the cage or its super cage.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.Requester;
import mausoleum.requester.pope.PopeAlert;

public class CSCageNumber extends CSAllg 
{
	private int ivValue;
	private int ivRememberValue;
	
	public CSCageNumber(InspectorPanel ip)
	{
		super(ip,Babel.get("CAGENUMBER"));
	}

	public int getValue()
	{
		return ivValue;
	}

  public Vector getAffecteds(Vector selectedObjects)
  { return selectedObjects;}
	
  
  public void actionPerformed(ActionEvent ae) 
	{
		int val=Requester.getInt(Inspector.getInspector(), Babel.get("CAGENUMBER"),0,false,-1,false,null);

		// -1 is treated as no input, and entering the current number does nothing.
		if (val != -1 && val != ivValue) 
		{ 
			// The value is stored only after the collision check accepts it, so a rejected
			// number leaves the current value as it was.
			InspectorPanel ip = getMatchingPanel();
			if(ip != null && ip.ivSelObjects.size() == 1)
			{
				Cage c = (Cage) ip.ivSelObjects.firstElement();
				// The collision check runs on the super cage when there is one, not on the
				// selected cage itself.
				c = c.getSuperCageIfThere();
				if (PopeAlert.checkForCageNumberCollision(c,val)) 
				{
					ivValue=val;
					ivStatus = -3;
					setTextAccordingly();
					changed(ivRememberValue != ivValue);
				}
			}
		}
	}

	public void adaptToVector(Vector v)
	{
	  if (v==null || v.size() != 1)
	    setToNonApplicable();
	  getCommonCageNumber(v);
		setTextAccordingly();
		ivRememberValue=ivValue;
		changed(false);
	}

	public String getValueLabel()
	{
		return (""+ivValue);
	}



	private void getCommonCageNumber(Vector v)
	{
		ivValue = 0;
		ivStatus = -1;
	
		if (v != null && !v.isEmpty())
		{
	    Cage cage;
			boolean first = true;
	    for (int i=0; i<v.size(); ++i) 
	    { 
        cage = (Cage)v.elementAt(i);
					   
		if (first)
		{ 
			ivValue = cage.getInt("CAG_PSEUDOID");
			// Zero counts as no number and keeps status -1, so the not-set label shows. Any later
			// cage with a different number sets -2, while ivValue keeps the first cage's number.
			if (ivValue != 0) ivStatus = -3;
			first = false;
		}
		else 
		if (ivValue != cage.getInt("CAG_PSEUDOID"))
		{ ivStatus = -2;}
	   }
		}
	}
}
