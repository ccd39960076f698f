/*
 * Inspector tab for the head of service. It shows every user group's quota on a single selected
 * quotable object and sets or clears the quota of the selected group. adapt records the object and
 * rebuilds the sorted group names; the table model reads quotas live from the object, and the
 * selection listener keeps the buttons current. Both buttons end in one QUOTA_SET command, and
 * clearing sends -1.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.objectstore.QuotableIDObject;
import mausoleum.requester.Requester;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;

/**
 * Inspector tab of the head of service: the quota every user group has on the selected rack, room
 * or building. A quota is set or cleared with QUOTA_SET &lt;id&gt; &lt;type&gt; &lt;b64 group&gt;
 * &lt;quota|-1&gt;, sent to the group "service".
 */
public class QuotaPane extends RequesterPane implements IPTabPanel, ActionListener, ListSelectionListener
{
  private static final long serialVersionUID = 1236L;

  /**
   * Names of all user groups, sorted case-insensitively; table row i shows element i.
   */
  private final Vector ivGroupNames = new Vector();
  /**
   * Object whose quotas are shown; null unless exactly one quotable object is selected, which
   * empties the table.
   */
  private QuotableIDObject ivObject = null;

  private final AbstractTableModel ivModel = new AbstractTableModel()
  {
    private static final long serialVersionUID = 1L;

    public int getRowCount()
    {
      // No rows without an object, so getValueAt never runs while ivObject is null.
      return ivObject == null ? 0 : ivGroupNames.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int column)
    {
      return column == 0 ? Babel.get("GROUP") : Babel.get("QUOTA");
    }

    public Object getValueAt(int row, int column)
    {
      String group = (String) ivGroupNames.elementAt(row);
      if (column == 0)
        return group;
      int quota = ivObject.getQuota(group, -1);
      // -1 stands for no quota and shows as an empty cell; a quota of 0 shows as "0".
      return quota == -1 ? "" : Integer.toString(quota);
    }
  };

  private final JTable ivTable = new JTable(ivModel);
  private final MGButton ivSetButton = MGButton.getInspectorActionButton(Babel.get("SET_QUOTA"), "SET");
  private final MGButton ivClearButton = MGButton.getInspectorActionButton(Babel.get("CLEAR_QUOTA"), "CLEAR");

  public QuotaPane()
  {
    super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");
    setOpaque(false);
    ivTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ivTable.getSelectionModel().addListSelectionListener(this);
    add("Center", new JScrollPane(ivTable));
    JPanel buts = new JPanel(new GridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
    buts.setOpaque(false);
    ivSetButton.addActionListener(this);
    ivClearButton.addActionListener(this);
    buts.add(ivSetButton);
    buts.add(ivClearButton);
    add("South", buts);
    // Nothing is selected yet, so both buttons start disabled.
    checkButtons();
  }

  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
  {
    // More than one object, or an object of any other type, gives null.
    ivObject = idObjects != null && idObjects.size() == 1 && idObjects.firstElement() instanceof QuotableIDObject
               ? (QuotableIDObject) idObjects.firstElement() : null;
    ivGroupNames.clear();
    // Group names are gathered only while an object is shown; otherwise the list stays empty.
    if (ivObject != null && UsergroupManager.cvInstance != null)
    {
      Vector v = UsergroupManager.cvInstance.getActualObjectVectorAllGroups();
      if (v != null)
      {
        for (Iterator iter = v.iterator(); iter.hasNext();)
          ivGroupNames.add(((UserGroup) iter.next()).getName());
      }
      Collections.sort(ivGroupNames, StringHelper.CASE_INSENSITIVE_COMPARER);
    }
    // Rows may have changed, so the whole table is redrawn and the buttons are checked again,
    // since a kept row index may now point to another group.
    ivModel.fireTableDataChanged();
    checkButtons();
  }

  private String getSelectedGroup()
  {
    int row = ivTable.getSelectedRow();
    // A row index beyond the list yields no group.
    return ivObject != null && row >= 0 && row < ivGroupNames.size() ? (String) ivGroupNames.elementAt(row) : null;
  }

  private void checkButtons()
  {
    String group = getSelectedGroup();
    boolean darf = group != null && MausoleumClient.isHeadOfService();
    ivSetButton.setEnabled(darf);
    // Clear needs an existing quota; ivObject is not null here, because a group was found.
    ivClearButton.setEnabled(darf && ivObject.getQuota(group, -1) != -1);
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events during a selection drag are ignored.
    if (!e.getValueIsAdjusting())
      checkButtons();
  }

  public void actionPerformed(ActionEvent e)
  {
    DormantPanel.actionDone();
    String group = getSelectedGroup();
    if (group == null)
      return;
    // Stays -1 for CLEAR, which removes the quota.
    int quota = -1;
    if ("SET".equals(e.getActionCommand()))
    {
      int akt = ivObject.getQuota(group, -1);
      // The current quota, or -1 when there is none, is passed as the starting value; negative
      // input is refused too.
      quota = Requester.getInt(Inspector.getInspector(), Babel.get("SPECIFY_QUOTA"), akt, akt >= 0, Integer.MIN_VALUE, false, null);
      // cancel or no number
      if (quota == Integer.MIN_VALUE || quota < 0)
        return;
    }
    StringBuffer msb = new StringBuffer("QUOTA_SET ");
    // The group name travels Base64-encoded as one token. Example: quota 20 on object 7 of type 3
    // sends "QUOTA_SET 7 3 <b64 group> 20".
    msb.append(ivObject.getID()).append(" ").append(ivObject.getTyp()).append(" ").append(Base64Manager.encodeBase64(group)).append(" ").append(quota);
    // Quota commands always go to the group "service", whatever group the object has.
    InspectorCommandSender.executeCommand(msb.toString(), "service");
  }
}
