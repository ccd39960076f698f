/*
 * Inspector control for the ROM_SECURITY level of rooms. adaptToVector reads the common level,
 * sets the status, stores the baseline and makes the control active only when activePossible
 * allows it. actionPerformed shows the translated level names and maps the chosen text back to its
 * number through the parallel Room.SECURITY_STRINGS and Room.SECURITY_INTS tables. It then
 * compares the result with the baseline.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.room.Room;

public class CSSecurityLevel extends CSAllg {

    /**
     * CHOICES is built lazily on the first action and shared by all instances. Entry i is the
     * translation of Room.SECURITY_STRINGS[i], so it lines up with Room.SECURITY_INTS[i].
     */
    private static String[] CHOICES = null;

    private int ivValue;
    private int ivRememberValue;

    public CSSecurityLevel(InspectorPanel ip) {
        super(ip, Babel.get("SECURITY_LEVEL"));
    }

    public int getValue() {
        return ivValue;
    }

    @Override
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
        return selectedObjects;
    }

    public void actionPerformed(ActionEvent e) {
        InspectorPanel ip = getMatchingPanel();
        if(ip != null && activePossible(ip.ivSelObjects)) {
        	if(CHOICES == null) {
        		CHOICES = new String[Room.SECURITY_STRINGS.length];
        		for(int i=0; i<CHOICES.length; i++) {
        			CHOICES[i] = Babel.get(Room.SECURITY_STRINGS[i]);
        		}
        	}
            String s = AllgChoiceRequester.getStringAnswer(Inspector.getInspector(), Babel.get("SECURITY_LEVEL"), CHOICES);
            if(s != null && s.length()!=0) {
            	// The answer is matched back to its number by string equality. If nothing matches,
            	// ivValue keeps its old value and changed(...) reports false.
            	for(int i=0; i<CHOICES.length; i++) {
                	if(s.equals(CHOICES[i])) {
                		ivValue = Room.SECURITY_INTS[i];
                		ivStatus = -3;
                	}
	            }
            }
            setTextAccordingly();
            changed(ivRememberValue != ivValue);
        }
    }

    
    @SuppressWarnings("unchecked")
    @Override
	public void adaptToVector(Vector v) {
        if(v != null && !v.isEmpty()) {
            // 0 stands for no level set and gives status -1; -1 stands for differing levels and
            // gives status -2.
            ivValue = IDObject.getCommonIntValue(v, "ROM_SECURITY", 0, -1);
            if(ivValue == -1) {
            	ivStatus = -2;
            } else if(ivValue == 0) {
            	ivStatus = -1;
            } else {
            	ivStatus = -3;
            }
	        setTextAccordingly();
	        ivRememberValue = ivValue;
	        if(activePossible(v)) {
	            setToActive();
	        } else {
	            setToPassive();
	        }
	        changed(false);
	    } else {
	        setToNonApplicable();
	    }
    }
    
    @SuppressWarnings("unchecked")
	private boolean activePossible(Vector v) {
        boolean res = false;
    	// Editing requires the ROM_CHANGE_SECURITY privilege, and a single room shared with other
    	// groups blocks it for the whole selection. Every selected element is cast to Room.
    	if(Privileges.hasPrivilege("ROM_CHANGE_SECURITY")) {
            res = true;
            Iterator iter = v.iterator();
            while(iter.hasNext()) {
                Room room = (Room)iter.next();
                if(room.isSharedWithOtherGroups()) res = false;
            }
    	}
        return res;
    }

    
    public String getValueLabel() {
        return StringHelper.getStringForInt(ivValue, Room.SECURITY_INTS, Room.SECURITY_STRINGS, true, "");
    }
}
