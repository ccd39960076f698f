package mausoleum.mail;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import mausoleum.exceptions.NoGroupsException;
import mausoleum.helper.FontManager;
import mausoleum.helper.Zeile;
import mausoleum.requester.BasicRequester;
import mausoleum.usergroup.UsergroupManager;

/**
 * An user must give the address of another user to whom he wants to send a mail
 */
public class RecipientRequester extends BasicRequester
{
  /**
   * always 1
   */
  private static final long serialVersionUID = 1L;
  /**Rand am Dialog in Pixel*/
  private final static int RAND = 10;

  /**Abstand zwischen den Zeilen in Pixel*/
  private final static int INTER_LINE = 5;

  /**grundsätzliche Zeilenhöhe*/
  private final static int LINE_HEIGHT = 26;

  /**Höhe eines Buttons*/
  private final static int BUT_HEIGHT = 34;

  /**Breite der Labels links*/
  private final static int LABEL_WIDTH = 80;

  private final static int BREITE = 500;
  /**
   * Worked height: 2*10 + 2*26 + 2*5 + 34 = 116 px. That is the top and bottom margin, two rows
   * with their gaps, and the OK button.
   */
  private final static int HOEHE = (2 * RAND) + (2 * LINE_HEIGHT) + (2 * INTER_LINE) + BUT_HEIGHT;
  /**
   * The combos start at x = 95, so 95 + 390 = 485, which leaves 15 px before the 500 px edge.
   */
  private final static int COMBO_WIDTH = 390;
  
  /**
   * JComboBox to select receiver's group
   */
  private JComboBox ivReceiverGroupCombo = null;

  /**
   * JComboBox to select receiver's username
   */
  private JComboBox ivReceiverUserCombo = null;

  /**
   * constructor
   * @param sender sender of the request
   * @param istFuerExport if <CODE>true</CODE>, the service group and the own group are not offered
   * @throws NoGroupsException if there are no usable groups
   */
  public RecipientRequester(JDialog sender, final boolean istFuerExport) throws NoGroupsException
  {
    // The size is fixed here from the constants, so HOEHE must match the rows laid out below.
    super(sender, BREITE, HOEHE);

    //Zuerst alle Gruppen holen
    String[] existingGroupNames = UsergroupManager.getGroupNames(true);

    // Fails before any widget is built when the group list is null or empty.
    if (existingGroupNames == null || existingGroupNames.length == 0)
      throw new NoGroupsException();

    // The own group is used twice: it is filtered out for export and preselected otherwise.
    String myGroup = UserManager.getGroupOfUser();

    //Nun die passenden Gruppen auswählen

    Vector<String> zwv = new Vector<String>();

    // For export, "service" and the own group are dropped. The comparison is case-sensitive.
    for (int i = 0; i < existingGroupNames.length; i++)
      if (istFuerExport)
      {
        //Beim Export weder die Service-Gruppe noch die eigene Gruppe
        if (!existingGroupNames[i].equals("service") && !existingGroupNames[i].equals(myGroup))
          zwv.add(existingGroupNames[i]);
      }
      else
        zwv.add(existingGroupNames[i]);

    //Gibt es überhaupt brauchbare Gruppen ?
    if (zwv.isEmpty())
      throw new NoGroupsException();

    //Und nun ein einfaches String-Array aus den korrekten Strings machen

    existingGroupNames = new String[zwv.size()];

    // The filtered Vector is copied into an array for the JComboBox constructor.
    for (int i = 0; i < existingGroupNames.length; i++)
      existingGroupNames[i] = zwv.elementAt(i);

    //Nun die ReceiverGroupCombo bauen

    ivReceiverGroupCombo = new JComboBox(existingGroupNames);
    ivReceiverGroupCombo.setFont(FontManager.getFont("SSB14"));
    
    //Ausser beim Export die eigene Gruppe vorbelegen
    if (!istFuerExport)
      ivReceiverGroupCombo.setSelectedItem(myGroup);

    // The listener is added only after the preselection. Otherwise setSelectedItem could reach
    // adaptToGroup while ivReceiverUserCombo is still null.
    ivReceiverGroupCombo.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)
              {
                adaptToGroup((String) ivReceiverGroupCombo.getSelectedItem());
              }

            });

    //Nun bauen wir die Combo mit der Benutzerauswahl
    ivReceiverUserCombo = new JComboBox();
    // The user combo has to exist before the first adaptToGroup call fills it for the preselected
    // group.
    ivReceiverUserCombo.setFont(FontManager.getFont("SSB14"));
    
    //Und nun endlich die Benutzer passend zur gewählten Gruppe einsetzen
    adaptToGroup((String) ivReceiverGroupCombo.getSelectedItem());

    setTitle(Babel.get("ADD_RECIPIENT"));

    //Nun setzen wir alles zusammen
    int y = RAND;
    int x1 = RAND;
    // x2 = 10 + 80 + 5 = 95, the left edge of both combos.
    int x2 = x1 + LABEL_WIDTH + INTER_LINE;

    // Gruppenauswahl
    addPermanentLabel(Babel.get("GROUP"), x1, y, LINE_HEIGHT);
    addAndApplyBounds(ivReceiverGroupCombo, x2, y, COMBO_WIDTH, LINE_HEIGHT);
    // Each row advances 26 + 5 = 31 px, so the user row sits at y = 41 and the button at y = 72.
    y += LINE_HEIGHT + INTER_LINE;

    // Benutzerauswahl
    addPermanentLabel(Babel.get("USER"), x1, y, LINE_HEIGHT);
    addAndApplyBounds(ivReceiverUserCombo, x2, y, COMBO_WIDTH, LINE_HEIGHT);
    y += LINE_HEIGHT + INTER_LINE;
    
    //Ok Button
    applyBounds(ivOkButton, RAND, y, BREITE - (2 * RAND), BUT_HEIGHT);
    // y ends at 72 + 10 + 34 = 116, which is the same as HOEHE.
    y += RAND + BUT_HEIGHT;

    //Und nun sichtbar machen
    setVisible(true);

  }

  /**
   * Returns null when the server sends no Vector. Otherwise it returns RecInfos sorted by name,
   * ignoring case. When the group matches the own group (ignoring case), the current user is left
   * out. group must not be null once an answer arrives.
   */
  public static Vector getUserRecInfos(String group) {
	//Nun müssen die Usernamen/-ids dazu als RecInfos geholt werden

    Vector recInfos = null;

    Vector v = (Vector) RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_USERNAMES,
        group, null);

    if (v != null)
    {
      //Ist dies die eigene Gruppe ?
      boolean ownGroup = group.equalsIgnoreCase(UserManager.getGroupOfUser());

      recInfos = new Vector(v.size());
      for (Iterator iter = v.iterator(); iter.hasNext();)
      {
        // Each element of the answer must be a String line in the format RecInfo(String, String)
        // parses.
        RecInfo recInfo = new RecInfo((String) iter.next(), group);

        //Allerdings nur dann, wenn es nicht ich selber bin
        if (!ownGroup || !recInfo.binsIch())
        {
          recInfos.add(recInfo);
        }
      }

      //So, jetzt sortieren, damit die Combo-Box auch sortiert ist
      Collections.sort(recInfos);

    }
    return recInfos;
  }

  /**
   * adapts shown users to a different group than active group
   * @param group group
   */
  private void adaptToGroup(String group)
  {
	// A null result leaves the combo empty and disabled. An empty Vector leaves it empty but
	// enabled.
	Vector recInfos = getUserRecInfos(group);

    if (recInfos == null)
    {
      ivReceiverUserCombo.setModel(new DefaultComboBoxModel<>(new Vector()));
    
      ivReceiverUserCombo.setEnabled(false);
    }
    else
    {
      ivReceiverUserCombo.setModel(new DefaultComboBoxModel(recInfos));
      ivReceiverUserCombo.setEnabled(true);
    }

  }

  //==============================================================================
  // BasicRequester-Abstraktschwobläreien nun
  //==============================================================================

  /**
   * Calls the default OK handling
   */
  public void OKPressed()
  {
    super.OKPressed();
  }

  /**
   * to comply with interface
   */
  public boolean okAndNoWanted()
  {
    // Only an OK button is requested, with no No button.
    return false;
  }

  /**
   * to comply with interface
   */
  public boolean onlyOKWanted()
  {
    return true;
  }

  /**
   * gets the requested data
   * @return object on success, <CODE>null</CODE> otherwise
   */
  public RecInfo getAddress()
  {
    // This also returns null when the user combo is empty, because getSelectedItem then yields
    // null.
    if (ivReceiverUserCombo == null || ivReceiverGroupCombo == null)
      return null;

    return (RecInfo) ivReceiverUserCombo.getSelectedItem();
  }

  //==============================================================================
  // Eine kleine Helfer-Klasse, die alle Infos beinhaltet, die ich für die Adressen brauche

  /**
   * A small helper class which contains all info I need for receiver (does not contain current full-personal info)
   */
  public static class RecInfo implements Comparable
  {
    /**
     * name
     */
    public final String ivName;
    /**
     * group the receiver lives in
     */
    public final String ivGroup;
    /**
     * User-ID
     */
    public final Long ivID;
	/**
	 * Is this user a veterinary ?
	 */
	public final boolean ivIsVeterinary;

    /**
     * The argument order is group first, then name. The line constructor takes the line first,
     * then the group.
     */
    public RecInfo(String group, String userName, Long userID, boolean isVeterinary)
    {
      ivName = userName;
      ivGroup = group;
      ivID = userID;
	  ivIsVeterinary = isVeterinary;
    }

    /**
     * Constructor from one line of data returned from server
     * @param line line from server
     * @param group group the user lives in
     */
    public RecInfo(String line, String group)
    {
      // Fields are split at '|'. Field 0 is the name, field 2 the ID (default -1), and field 4
      // equal to "1" marks a veterinary. Fields 1 and 3 are not read.
      Zeile z = new Zeile(line, '|');

      ivName = z.getString(0);
      ivGroup = group;
      ivID = new Long(z.getLong(2, -1L));
	  ivIsVeterinary = "1".equalsIgnoreCase(z.getString(4, ""));
    }

    /**
     * The combo shows this text, so the name is what the user picks from.
     */
    public String toString()
    {
      return ivName;
    }

    /**
     * is this my info (i.e. data)
     * @return <CODE>true</CODE> if mine
     */
    public boolean binsIch()
    {
      // Expects a logged-in user. The group is compared case-sensitively and the ID by value.
      User ich = UserManager.getUser();

      if (ich.getGroup().equals(ivGroup) && ich.getLongID().equals(ivID))
        return true;

      return false;
    }

    /**
     * implements Comparable to allow sorting by name
     * @param arg0 other object
     * @return result of the case-insensitive name comparison, 0 for other objects
     */
    public int compareTo(Object arg0)
    {
      // Sorting is by name, ignoring case. Any non-RecInfo counts as equal. Collections.sort is
      // stable, so equal names keep the server order.
      if (arg0 instanceof RecInfo)
      {
        RecInfo recInfo = (RecInfo) arg0;
        return ivName.compareToIgnoreCase(recInfo.ivName);
      }
      return 0;
    }

    /**
     * checks identity with other RecInfo
     * @param recInfo other RecInfo
     * @return <CODE>true</CODE> if group and ID are identical
     */
    public boolean equals(RecInfo recInfo)
    {
      // This overloads rather than overrides equals(Object), so Vector.contains and indexOf do not
      // use it. Only calls with a RecInfo-typed argument reach it.
      if (ivGroup.equals(recInfo.ivGroup) && ivID.equals(recInfo.ivID))
        return true;

      return false;
    }
  }

  //==============================================================================

}
