/*
 * Carries a profi search through the search layer: the owning group, a mode code, the criteria
 * tree as XML text and, once built, its root SDGrouper. On the server, prepareForSearch parses
 * ivXML into the root when none exists yet. addWheres and the index and after-index checks
 * delegate to that root, so it must be set before they run. The mode code decides which objects
 * are wanted and whether only a count is asked for.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.XMLParser;

import java.io.Serializable;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDNode;

/**
* A ProfiSearchObject. Only a container for the data. Most methods implemented in the Searcher-objects.
*/

public class ProfiSearchObject implements SearchObject, Serializable {

    /**
	 * ID for serialization.
	 */
	private static final long serialVersionUID = 1243132L;

	// Felder:

    public String ivGroup = null;
    /**
     * Mode codes: 1 and 4 want only current objects, 2 and 5 want all objects, 3 and 6 want only
     * dead ones, and 4, 5 and 6 also ask only for a count; 0 answers false to every wants method.
     */
    public int ivMode = 0;
    /**
     * Criteria tree in XML form, parsed into ivRoot on the server while ivRoot is still null.
     */
    public String ivXML = null;
    public SDGrouper ivRoot = null;

    public String getGroup() {
        return ivGroup;
    }

    public int getType() {
        return 1;
    }

    public void addWheres(Vector target, Vector columns) {
        ivRoot.addWheres(target, columns);
    }

    /**
     * Only Mouse objects whose existed() is true are matched against the tree; any other object,
     * or a missing root, gives false.
     */
    public boolean includeObject(IDObject ido) {
        if (ivRoot != null && ido instanceof Mouse) {
            if (ido.existed()) {
                Mouse mouse = ((Mouse)ido);
                return ivRoot.doMatch(mouse);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the server side builds the tree from XML; the client prepares a root only if one is
     * already present.
     */
    public void prepareForSearch(boolean onServer) {
        if (onServer) {
            if (ivRoot == null && ivXML != null) {
                ivRoot = (SDGrouper)SDNode.initFromNode(XMLParser.parseXMLString(ivXML));
            }
            if (ivRoot != null) {
                ivRoot.prepareForSearch(onServer);
            }
        } else {
            if (ivRoot != null) {
                ivRoot.prepareForSearch(onServer);
            }
        }
    }

    public void searchFinished(boolean onServer) {
        if (ivRoot != null) {
            ivRoot.searchFinished(onServer);
        }
    }

    public boolean wantsAllObjects() {
        if (ivMode == 2 || ivMode == 5) {            
            return true;
        } else {
            return false;
        }
    }

    public boolean wantsOnlyActualObjects() {
        if (ivMode == 1 || ivMode == 4) {            
            return true;
        } else {
            return false;
        }
    }

    public boolean wantsOnlyDeadObjects() {
        if (ivMode == 3 || ivMode == 6) {            
            return true;
        } else {
            return false;
        }
    }

    public boolean wantsOnlyCount() {
        if (ivMode == 5 || ivMode == 4 || ivMode == 6) {            
            return true;
        } else {
            return false;
        }
    }

    /**
     * A mouse with no index string in the group gives false before the tree is consulted.
     */
    public boolean checkWithIndex(String group, Long mouseID) {
        String index = IntermediaerHelfer.getIndex(group, mouseID);
        if (index != null) {
            return ivRoot.checkWithIndex(mouseID, index);
        } else {
            return false;
        }
    }

    public boolean checkAfterIndex(Object mouseOrHM) {
        return ivRoot.checkAfterIndex(mouseOrHM);
    }

    public boolean afterIndexCheckNecessary() {
        return ivRoot.afterIndexCheckNecessary();
    }

}
