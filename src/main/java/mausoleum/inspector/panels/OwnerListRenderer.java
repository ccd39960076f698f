/*
 * Shows which users and user groups own a selection of mice, as a colored list. adaptToMouseVector
 * finds the selection's common group and gets that group's tally objects from a static cache
 * through getMerker. It then counts, for each candidate, the mice it owns directly, indirectly and
 * as first owner, and puts the nonzero tallies into the list in sorted order.
 * getListCellRendererComponent paints every row with one reused label whose background comes from
 * OwnerMerker.getColor. The cache is shared by all instances and locked on the map itself;
 * handleNewObject drops a group's entry when a user or user group of that group arrives.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;

import mausoleum.cage.colors.ColorMode;
import mausoleum.gui.MusterColor;
import mausoleum.helper.FontManager;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.mouse.Mouse;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UserGroup;

public class OwnerListRenderer implements ListCellRenderer, ObjectConsumer {

    /**
     * Row height, fixed on the list in the constructor.
     */
    private static final int CELL_HEIGHT = UIDef.getScaled(20);
    /**
     * Indexed by the status that OwnerMerker.getColor computes: 0 to 2 mean the candidate covers
     * every selected mouse (directly, mixed, indirectly), 3 to 5 mean it covers only some of them.
     */
    private static final Color[] COLORS = new Color[]{
                // DIR_FULL
                UIDef.GREEN_COLOR,
                // DIR+INDIR
                UIDef.YELLOW_COLOR,
                // INDIR_FULL
                UIDef.PINK_COLOR,
                // not DIR_FULL
                UIDef.BLUE_COLOR,
                // not DIR+INDIR
                UIDef.PURPLE_COLOR,
                // not INDIR_FULL
                UIDef.GRAY_COLOR
            };
    
    /**
     * Tooltip keys paired by index with COLORS for the legend, so both arrays must keep the same
     * order and length.
     */
    private static String[] BABELS = new String[]{ "OWNER_TT_ALL_DIR",
        "OWNER_TT_ALL_DIR_AND_INDIR",
        "OWNER_TT_ALL_INDIR",
        "OWNER_TT_NOT_ALL_DIR",
        "OWNER_TT_NOT_ALL_DIR_AND_INDIR",
        "OWNER_TT_NOT_ALL_INDIR" };
    /**
     * Per group a two-element array: index 0 maps user IDs to tallies, index 1 maps user-group IDs
     * to tallies.
     */
    private static final HashMap OWNER_MERKER_BY_GROUP = new HashMap(); // group -> [user<>owner , usergroup<>owner]

    private JList ivList = null;
    /**
     * The same Vector is cleared and handed to setListData on every adapt.
     */
    private final Vector ivListData = new Vector();
    /**
     * One label serves all rows; the renderer reconfigures it before returning it.
     */
    private final OwnerTafel ivOwnerTafel = new OwnerTafel();

    /**
     * Builds the HTML color legend as the list's tooltip and fixes the row height.
     */
    public OwnerListRenderer(JList list) {
        ivList = list;
        StringBuffer msb = new StringBuffer("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
        msb.append(ColorMode.createHTML(COLORS, BABELS, true, 0));
        msb.append("</body>");
        ivList.setToolTipText(msb.toString());
        ivList.setFixedCellHeight(CELL_HEIGHT);
    }

    public void setToNonApplicable() {
        adaptToMouseVector(null);
    }

    /**
     * Example with three mice: A has owners [u1, u2], B has [u2], C has neither owners nor groups,
     * and u3 is another user. Then u1 has direct 1, primary 1, indirect 1; u2 has direct 2,
     * primary 1, indirect 1; u3 has indirect 1. With potential 3, getColor gives u1 status 4, u2
     * status 1 and u3 status 5, and sorting yields u2, u1, u3.
     */
    public void adaptToMouseVector(Vector v) {
        // Cleared first, so a null, empty or mixed-group selection leaves the list empty.
        ivListData.clear();
        if (v != null && !v.isEmpty()) {
            // Achtung, wenn das Set nicht in einer gemeinsamen Gruppe liegt, wird abgebrochen...
            String commonGroup = IDObject.commonGroup(v);
            if (commonGroup != null) {

                // The selection size becomes each tally's potential, the count a full owner must
                // reach.
                HashMap[] hm = getMerker(commonGroup, v.size());
                HashMap userMerker = hm[0];
                HashMap userGroupmerker = hm[1];

                // Owner
                Iterator iter = v.iterator();
                while (iter.hasNext()) {
                    Mouse mausi = (Mouse) iter.next();
                    long[] owners = (long[]) mausi.get("MOS_OWNER");
                    long[] ownerGroups = (long[]) mausi.get("MOS_OWNERGROUPS");

                    // A mouse with neither list counts as indirectly owned by every user tally,
                    // but by no user-group tally.
                    if (owners == null && ownerGroups == null) {
                        // -> alle indirekt
                        Iterator iterator = userMerker.values().iterator();
                        while (iterator.hasNext()) {
                            OwnerMerker om = (OwnerMerker) iterator.next();
                            om.ivIndirect++;
                        }
                    } else {

                        if (owners != null) {
                            for (int j = 0; j < owners.length; j++) {
                                // IDs with no tally (not alive and visible, or lacking CAN_OWN)
                                // are skipped.
                                OwnerMerker om = (OwnerMerker) userMerker.get(new Long(owners[j]));
                                if (om != null) {
                                    om.ivDirect++;
                                    // Only the first owner in the array counts as primary.
                                    if (j == 0) {
                                        om.ivPrimaer++;
                                    }
                                }
                            }
                        }

                        if (ownerGroups != null) {
                            for (int j = 0; j < ownerGroups.length; j++) {
                                // Group ownership only raises the direct count; groups never get
                                // indirect or primary counts.
                                OwnerMerker om = (OwnerMerker) userGroupmerker.get(new Long(ownerGroups[j]));
                                if (om != null) {
                                    om.ivDirect++;
                                }
                            }
                        }
                    }
                }

                // User
                Iterator iter1 = userMerker.values().iterator();
                while (iter1.hasNext()) {
                    OwnerMerker om = (OwnerMerker) iter1.next();
                    // Users are listed when they have any direct or indirect count, while groups
                    // need a direct count.
                    if (om.ivDirect + om.ivIndirect != 0) {
                        ivListData.addElement(om);
                    }
                }
                // UserGroups
                Iterator iter2 = userGroupmerker.values().iterator();
                while (iter2.hasNext()) {
                    OwnerMerker om = (OwnerMerker) iter2.next();
                    if (om.ivDirect != 0) {
                        ivListData.addElement(om);
                    }
                }
                // sortieren
                Collections.sort(ivListData);
            }
        }
        // Called even when nothing was collected, so the previous selection's rows vanish.
        ivList.setListData(ivListData);
    }

    /**
     * On the first call for a group, builds tallies for its alive, visible users with CAN_OWN and
     * its alive, visible object groups of type 1. Later calls reuse the same objects and only
     * reset their counters to the new potential, so membership stays fixed until handleNewObject
     * removes the entry.
     */
    private HashMap[] getMerker(String group, int potential) {
        synchronized (OWNER_MERKER_BY_GROUP) {
            HashMap[] merker = (HashMap[]) OWNER_MERKER_BY_GROUP.get(group);
            if (merker == null) {
                merker = new HashMap[2];
                merker[0] = new HashMap();
                merker[1] = new HashMap();
                // user
                HashMap userMerker = merker[0];
                Vector w = UserManager.getActualObjects(group);
                Iterator iter = w.iterator();
                while (iter.hasNext()) {
                    User usi = (User) iter.next();
                    if (usi.isAliveAndVisible() && Privileges.hasPrivilege(usi, "CAN_OWN")) {
                        userMerker.put(usi.get("IDO_ID"),
                                new OwnerMerker(usi.getName(), potential, (Color) usi.get("USR_COLOR")));
                    }
                }
                // usergroup
                HashMap userGroupmerker = merker[1];
                w = IDObjectGroupManager.getActualObjectsOfType(group, 1);
                iter = w.iterator();
                while (iter.hasNext()) {
                    IDObjectGroup iog = (IDObjectGroup) iter.next();
                    if (iog.isAliveAndVisible()) {
                        userGroupmerker.put(iog.get("IDO_ID"),
                                new OwnerMerker("[" + iog.getName() + "]",
                                potential, (Color) iog.get("IOG_COL")));
                    }
                }
            } else {
                // clearen...
                for (int i = 0; i < merker.length; i++) {
                    Iterator iter = merker[i].values().iterator();
                    while (iter.hasNext()) {
                        OwnerMerker om = (OwnerMerker) iter.next();
                        om.clear(potential);
                    }
                }
            }
            return merker;
        }
    }

    /**
     * Ignores selection and focus, so a row looks the same either way. A star after the name marks
     * a candidate that is first owner of at least one mouse.
     */
    public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        OwnerMerker om = (OwnerMerker) value;
        if (om.ivPrimaer != 0) {
            ivOwnerTafel.setText(new StringBuffer(" ").append(om.ivName).append(" * ").toString());
        } else {
            ivOwnerTafel.setText(new StringBuffer(" ").append(om.ivName).append(" ").toString());
        }
        ivOwnerTafel.setBackground(om.getColor());
        ivOwnerTafel.ivFcolor = om.ivColor;
        return ivOwnerTafel;
    }

    public void handleNewObjects(Vector idObjects) {
        Iterator iterator = idObjects.iterator();
        while (iterator.hasNext()) {
            handleNewObject((IDObject) iterator.next());
        }
    }

    /**
     * Removes the whole group's entry, so the next getMerker call for that group rebuilds both
     * maps.
     */
    public void handleNewObject(IDObject obj) {
        // neue User oder Usergruppen machen die Merker der Gruppe ungueltig
        if (obj instanceof User || obj instanceof UserGroup) {
            synchronized (OWNER_MERKER_BY_GROUP) {
                OWNER_MERKER_BY_GROUP.remove(obj.getGroup());
            }
        }
    }

    public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
    }

    /**
     * Tally for one user or user group over the current selection, reused between selections
     * through the cache.
     */
    private static class OwnerMerker implements Comparable {

        public final String ivName;
        public final Color ivColor;
        public int ivPrimaer = 0; // usernamen kriegen * gezeigt
        public int ivDirect = 0;
        public int ivIndirect = 0;
        /**
         * Selection size at the last reset; getColor compares the counts against it.
         */
        public int ivPotential;

        public OwnerMerker(String name, int potential, Color col) {
            ivName = name;
            ivPotential = potential;
            // Falls back to the default color when the object has none.
            ivColor = col == null ? UIDef.OBJECT_DEFAULT_COLOR : col;
        }

        public void clear(int potential) {
            ivPotential = potential;
            ivPrimaer = 0;
            ivDirect = 0;
            ivIndirect = 0;
        }

        /**
         * The checks run in order, so a full direct count wins even when indirect counts also
         * exist. Example with potential 4: direct 2 and indirect 0 gives status 3, while direct 2
         * and indirect 2 gives status 1. If no check matches, the last index stays.
         */
        public Color getColor() {
            int status = COLORS.length - 1;
            if (ivDirect == ivPotential) {
                status = 0;
            } else {
                if (ivIndirect == ivPotential) {
                    status = 2;
                } else {
                    if (ivDirect + ivIndirect == ivPotential) {
                        status = 1;
                    } else {
                        if (ivDirect != 0 && ivIndirect == 0) {
                            status = 3;
                        } else {
                            if (ivDirect != 0 && ivIndirect != 0) {
                                status = 4;
                            } else {
                                if (ivDirect == 0 && ivIndirect != 0) {
                                    status = 5;
                                }
                            }
                        }
                    }
                }
            }
            return COLORS[status];
        }

        /**
         * Sorts descending by primary, then direct, then indirect count, and ties go to
         * case-insensitive name order. A non-OwnerMerker compares equal.
         */
        public int compareTo(Object other) {
            if (other instanceof OwnerMerker) {
                final OwnerMerker om = (OwnerMerker) other;
                if (ivPrimaer < om.ivPrimaer) {
                    return 1;
                } else {
                    if (ivPrimaer > om.ivPrimaer) {
                        return - 1;
                    }
                }
                if (ivDirect < om.ivDirect) {
                    return 1;
                } else {
                    if (ivDirect > om.ivDirect) {
                        return - 1;
                    }
                }
                if (ivIndirect < om.ivIndirect) {
                    return 1;
                } else {
                    if (ivIndirect > om.ivIndirect) {
                        return - 1;
                    }
                }
                return ivName.compareToIgnoreCase(om.ivName);
            }
            return 0;
        }
    }

    private static class OwnerTafel extends JLabel {

        private static final long serialVersionUID = 143843863L;
        public Color ivFcolor = null;

        private OwnerTafel() {
            setFont(FontManager.getFont("SSB12"));
            setOpaque(true);
            setBorder(new BevelBorder(BevelBorder.RAISED));
        }

        /**
         * Paints the background, then a bevelled swatch of the candidate's own color, then the
         * text, and draws the border last so it lies over the fill.
         */
        public void paint(Graphics g) {
            final Dimension d = getSize();
            final Color bg = getBackground();
            if (bg != null) {
                g.setColor(bg);
                g.fillRect(0, 0, d.width, d.height);
            }
            final int fh = d.height - 2;

            if (ivFcolor != null) {
                // The swatch is inset 4 pixels, so its side is the height minus 8.
                final int o = 4;
                final int wh = d.height - 2 * o;

                // A MusterColor draws its own fill through fill instead of a plain rectangle.
                if (ivFcolor instanceof MusterColor) {
                    final MusterColor mc = (MusterColor) ivFcolor;
                    mc.fill(o, o, wh, wh, g);
                } else {
                    g.setColor(ivFcolor);
                    g.fillRect(o, o, wh, wh);
                }

                g.setColor(Color.black);
                g.drawLine(o, o, o, o + wh - 1);
                g.drawLine(o, o, o + wh - 1, o);
                g.setColor(Color.white);
                g.drawLine(o + wh - 1, o + wh - 1, o, o + wh - 1);
                g.drawLine(o + wh - 1, o + wh - 1, o + wh - 1, o);
            }

            // The text starts at height plus 2, to the right of the swatch.
            int x = 2 + fh + 2;
            final Font f = getFont();
            g.setFont(f);
            final FontMetrics fm = g.getFontMetrics(f);
            fm.getMaxAscent();
            int ma = fm.getMaxAscent();
            int md = fm.getMaxDescent();
            int gesh = ma + md;
            // Centers the text's full height vertically. Example: height 20, ascent 12, descent 4
            // gives offset 2 and baseline 2 + 12 - 1 = 13.
            int obka = (d.height - gesh) / 2;
            int y = obka + ma - 1;
            g.setColor(getForeground());
            g.drawString(getText(), x, y);

            super.paintBorder(g);
        }
    }
}
