/*
 * Builds a search row for owner from the visible users of a group, keeping only those that are
 * alive and visible, plus a "..." button that opens a user picker. Three vectors are filled
 * together: display names, user IDs and users. The first two carry a "doesn't matter" entry at
 * index 0 and the user vector does not, so user positions sit one below combo box positions.
 * fillXSObject copies the selected index's ID, Constants.NULL_L at 0, into the XSObject.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.XSObject;
import mausoleum.requester.SelectIDObjectRequester;
import mausoleum.util.Constants;

public class XSLineOwner extends XSLine implements ItemListener
{
  /**
   * Gap between ivUsers positions and combo box indices, caused by the leading "doesn't matter"
   * entry.
   */
  private static int IDOBJECT_OFFSET = 1;

  /**
   * Parallel to the combo box items: entry i is the ID for item i.
   */
  private Vector ivUserIDs = new Vector();
  private Vector ivUsers = new Vector();

  public XSLineOwner(ActionListener al, JPanel jp, int y, String group)
  {
    super(Babel.get("OWNER"), al);

    Vector v = new Vector();
    v.addElement(Babel.get("DOESNTMATTER"));
    ivUserIDs.addElement(Constants.NULL_L);

    Vector users = UserManager.getActualAndVisibleObjects(group);
    for (int i = 0; i < users.size(); i++)
    {
      User user = (User)users.elementAt(i);
      if (user.isAliveAndVisible())
      {
        v.addElement(user.get("USR_NAME"));
        ivUserIDs.addElement(new Long(user.getID()));
        ivUsers.add(user);
      }
    }

    MGButton but = new MGButton("...");
    but.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        User selUser = SelectIDObjectRequester.getSelectedUser(Inspector.getInspector(), ivUsers, true);
        if(selUser != null)
        {
          // A user at ivUsers position 2 is selected at combo index 3.
          int ind = ivUsers.indexOf(selUser);
          if(ind != -1)
          {
            ivComboBox.setSelectedIndex(ind + IDOBJECT_OFFSET);
          }
        }
      }
    });
    ivExtra = but;

    ivComboBox = new JComboBox(v);
    ivComboBox.addItemListener(this);

    super.arrangeComponents(jp, y);
  }

  public void fillXSObject(XSObject xobj)
  {
    Long longi = (Long)ivUserIDs.elementAt(ivComboBox.getSelectedIndex());
    xobj.ivOwnerID = longi;
    xobj.ivOwnerFlag = ivCheckBox.isSelected();
  }

  public void itemStateChanged(ItemEvent e)
  {
    ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
  }

  public boolean wantsCheckBox()
  {
    return true;
  }

}
