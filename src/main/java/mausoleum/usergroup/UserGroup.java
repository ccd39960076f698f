/*
 * Represents one named user group as an IDObject whose IDO_ID comes from MilliSpender.getMillis()
 * and is committed during construction. If MausoleumClient.isHeadOfService() and
 * TierSchutz.belastungNeeded() both hold, the constructor also asks Stress for this group's mouse
 * IDs with missing stress and counts them. Every name getter, toString and the browse name return
 * the same fixed name. changeColor passes that name to GroupColorManager.
 */
package mausoleum.usergroup;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MilliSpender;

import java.awt.Color;
import java.util.Vector;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.TierSchutz;

public class UserGroup extends IDObject
{

    private static final long serialVersionUID = 14123L;
    public final transient String ivName;
    /**
     * Stays 0 unless the head-of-service branch runs. It counts only non-blank lines after
     * trimming, so a reply of "12\n\n 34 \n" gives 2.
     */
    public transient int ivNumberOfMiceWithMissingStress = 0;

    public UserGroup(String name, int index, int groupNamesSize)
    {
        super();
        ivName = name;
        setLong("IDO_ID", MilliSpender.getMillis());
        // The ID is set before commit so that the committed object carries it, and
        // UsergroupManager later keys its map by it.
        commit(false);
        if (MausoleumClient.isHeadOfService()) {
            if (TierSchutz.belastungNeeded()) {
                String s = Stress.getMiceIDsWithMissingStressClientSide(ivName);
                if (s != null && s.length() != 0) {
                    Vector lines = StringHelper.splitStringByAny(s, "\n");
                    for (int i = 0; i < lines.size(); i++) {
                        String idS = ((String) lines.get(i)).trim();
                        if (idS.length() != 0) {
                            ivNumberOfMiceWithMissingStress++;
                        }
                    }
                }
            }
        }
    }


    public String toString()
    {
        return getName();
    }

    public String getName(String nullVal)
    {
        return ivName;
    }

    public String getName()
    {
        return ivName;
    }

    public String getBrowseName()
    {
        return getName();
    }

    public void changeColor(Color col)
    {
        GroupColorManager.setColor(ivName, col);
    }
}
