/*
 * Builds the inspector tab for buildings and turns user actions on it into commands for the
 * "service" connection. The constructor creates the name and description sensitives, then the
 * nested attribute panel, which places them next to a read-only room list and stores its sensitive
 * table and room area back on this object. A quota tab is added only for the head of service, and
 * a documents tab is always added. doNew and doRemove check the service mode, privileges and
 * selection before sending BLDGNEW or BLDGRM. getSetCommand turns changed fields into rename and
 * comment commands, and adapt refreshes the fields and room list whenever the selection changes.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mausoleum.alert.Alert;
import mausoleum.building.Building;
import mausoleum.building.BuildingManager;
import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.QuotaPane;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.TextRequester;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.ui.MausoleumTextAreaUI;

/**
 * Das Tab fuer die Gebaeude.
 */
public class InspectorPanelBuilding extends InspectorPanel
{
  private static final long serialVersionUID = 2948534710284070955L;

  public static Vector cvListeners = new Vector();

  /**
   * das Textfield fuer den Gebaeudenamen. Siehe auch
   * {@link CSTextFieldName}
   */
  public CSTextField ivNameField = null;

  /**
   * Das Textarea fuer den Gebaeudekommentar. Siehe auch
   * {@link CSTextArea}
   */
  private CSTextArea ivCommentField = null;

  /**
   * das Textarea in dem die Raeume des Gebaeudes stehen. Das ist kein Sensitive.
   */
  private JTextArea ivRoomField = null;

  /** erzeugt das Tab */
  public InspectorPanelBuilding()
  {
    super(22, "BUILDING");
    // Both sensitives must exist before the attribute panel is built, because its constructor
    // wraps ivCommentField in a scroll pane.
    ivNameField = new CSTextFieldName(this);
    ivCommentField = new CSTextArea(this, "BLD_DESC");

    // The attribute panel constructor also assigns ivSensitiveTable and ivRoomField on this
    // object. disableFields and adapt need those fields to be set by this point.
    addTab(Babel.get("ATTRIBUTES"), new BuildingAttributePanel(this));
    if (MausoleumClient.isHeadOfService())
    {
      addTab(Babel.get("QUOTA"), new QuotaPane());
    } // if
    addDocumentsTab("BLDG_ADD_DOC", "BLDG_REM_DOC", "BLDG_GET_DOC");
  }

  /** liefert kein ActionBundle */
  @Override
  public ActionBundleSimple createActionBundle()
  {
    return null;
  }

  /**
   * Zum Setzen von Dingen werden Gebaeude
   * selektiert.
   */
  @Override
  public boolean isSetAllowed()
  {
    // Setting is allowed as soon as at least one building is selected, whatever its type of
    // change.
    return !ivSelObjects.isEmpty();
  }

  /**
   * Legt ein neues Gebaeude an, sofern der Dienst und die Privilegien
   * es erlauben.
   */
  @Override
  public boolean doNew(boolean withExecution)
  {
    // With withExecution false, the method only reports whether creating a building is possible,
    // so it can decide whether the action is offered.
    boolean res = (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("CREATE_BUILDING");
    if (res)
    {
      if (withExecution)
      {
        String ns = TextRequester.displayTextRequester(Inspector.getInspector(), Babel.get("NEW_BUILDING"));
        if (ns != null)
        {
          // A null result means the dialog was cancelled, and nothing happens. Trimming makes a
          // name of spaces only, such as "   ", become empty, which shows the alert instead of
          // sending a command.
          ns = ns.trim();
          if (ns.length() == 0)
          {
            Alert.showAlert(Babel.get("ALERTNOBLANKS"), true);
          }
          else
          {
            // Base64 output contains no spaces, so the name, including any inner spaces, goes out
            // as one token after the command word.
            InspectorCommandSender.executeCommand(new StringBuffer("BLDGNEW ").append(Base64Manager.encodeBase64(ns)).toString(), "service");
          } // if .. else
        } // if
      } // if
    } // if
    return res;
  }

  /**
   * Loeschen ist nur moeglich, wenn ein leeres Gebaeude selektiert
   * ist.
   */
  @Override
  public boolean doRemove(boolean withExecution)
  {
    // Abfrage, ob eins gelöscht werden kann...
    boolean res = false;
    // Removal needs all four conditions: head of service, the REMOVE_BUILDING privilege, exactly
    // one selected building, and no room in that building.
    if (MausoleumClient.isHeadOfService())
    {
      if (Privileges.hasPrivilege("REMOVE_BUILDING"))
      {
        if (ivSelObjects.size() == 1)
        {
          Building ro = (Building) ivSelObjects.firstElement();
          if (!RoomManager.istEinRaumInGebaeude(ro.getID(), ro.getGroup()))
          {
            res = true;
          }
        }
      }
    }

    if (res)
    {
      if (withExecution)
      {
        if (Alert.showAlert(Babel.get("ALERTWANTREMOVEBUILDINGS"), Babel.get("YES"), Babel.get("NO"), false))
        {
          Building building = (Building) ivSelObjects.firstElement();
          // Rooms are checked again after the confirmation dialog, so a building that now holds a
          // room is reported as full rather than removed.
          if (RoomManager.istEinRaumInGebaeude(building.getID(), building.getGroup()))
          {
            Alert.showAlert(Babel.get("ALERTBUILDINGFULL"), true);
          }
          else
          {
            InspectorCommandSender.executeCommand(new StringBuffer("BLDGRM ").append(building.getID()).toString(), "service");
          } // if .. else
        } // if
      } // if
    } // if
    return res;
  }

  /** passiviere die Felder */
  @Override
  public void passiviereFelder()
  {
    ivNameField.setToPassive();
    ivCommentField.setToPassive();
  }

  /** disable die Felder */
  @Override
  public void disableFields()
  {
    ivNameField.setToNonApplicable();
    ivCommentField.setToNonApplicable();
    // The room area is not a sensitive, so it is cleared and greyed by hand here.
    ivRoomField.setText("");
    ivRoomField.setBackground(Color.lightGray);
  }

  /** baut die Befehle fuer die geaenderten Felder zusammen */
  @Override
  public String getSetCommand(Vector changeSensitives, Vector idObjects)
  {
    // makeCommand appends one command per changed sensitive to msb. Sensitives other than the name
    // and comment fields add nothing, so with no relevant changes the result is an empty string.
    StringBuffer msb = new StringBuffer();
    for (int i = 0; i < changeSensitives.size(); i++)
    {
      if (changeSensitives.elementAt(i) == ivNameField)
      {
        // An empty name aborts the whole set, including any comment change in the same batch. The
        // method returns null, and adjustToSelectionChange restores the fields from the selection.
        String nname = ivNameField.getText().trim();
        if (nname.length() == 0)
        {
          Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
          adjustToSelectionChange(ivActTable);
          return null;
        } // if
        // das Gebaeude darf nicht existieren
        Vector v = BuildingManager.cvInstance.getActualObjectVector("service");
        boolean nameTaken = false;
        for (Iterator iter = v.iterator(); iter.hasNext();)
        {
          Building building = (Building) iter.next();
          if (building.getName().equals(nname))
          {
            nameTaken = true;
          } // if
        } // for
        if (nameTaken)
        {
          Alert.showAlert(Babel.get("BUILDINGALREADYPRESENT"), true);
          adjustToSelectionChange(ivActTable);
          return null;
        } // if
        makeCommand("BLDGCHNAME", Base64Manager.encodeBase64(nname), 1, msb, idObjects);
      }
      else if (changeSensitives.elementAt(i) == ivCommentField)
      {
        // The comment is sent untrimmed and may be empty.
        makeCommand("BLDGCHCOMMENT", Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, idObjects);
      }
    }
    return msb.toString();
  }

  /**
   * Das Attributpanel fuer die Gebaeude.
   */
  static class BuildingAttributePanel extends AttributePane
  {
    private static final long serialVersionUID = 5067010713733060702L;

    private BorderPanel ivAP_Comment;

    private BorderPanel ivAP_Rooms;

    /**
     * Gives the layout and adapt code access to the outer panel's fields and selection.
     */
    final InspectorPanelBuilding owner;

    /** erzeugt das Panel */
    public BuildingAttributePanel(InspectorPanelBuilding building)
    {
      this.owner = building;
      ivAP_Comment = null;
      ivAP_Rooms = null;

      // die Eigenschaften
      building.ivSensitiveTable = new SensitiveTable(building.ivChangeSensitives);
      add(building.ivSensitiveTable);

      // die Beschreibung

      JPanel mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(new JScrollPane(building.ivCommentField), BorderLayout.CENTER);
      ivAP_Comment = new BorderPanel(mp, Babel.get("DESCRIPTION"));
      add(ivAP_Comment);

      // die Raeume

      building.ivRoomField = new JTextArea();
      // Disabled but drawn in black, the room list stays readable while it cannot be focused or
      // edited.
      building.ivRoomField.setEnabled(false);
      building.ivRoomField.setEditable(false);
      building.ivRoomField.setFont(FontManager.getFont("SSB12"));
      building.ivRoomField.setDisabledTextColor(Color.black);
      building.ivRoomField.setMargin(new Insets(4, 4, 4, 4));

      // The background image key is set only when the custom text-area UI is installed.
      if (building.ivRoomField.getUI() instanceof MausoleumTextAreaUI)
      {
        ((MausoleumTextAreaUI) building.ivRoomField.getUI()).setImageKey("inspectorBack");
      } // if

      JScrollPane jsp = new JScrollPane(building.ivRoomField);

      mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(new JScrollPane(jsp), BorderLayout.CENTER);
      ivAP_Rooms = new BorderPanel(mp, Babel.get("ROOMS"));
      add(ivAP_Rooms);
    }

    @Override
    public void layoutContainer(Container parent)
    {
      // The sensitive table spans the full width at its preferred height. The space below is split
      // into the description column on the left and the rooms column on the right.
      Dimension d = parent.getSize();

      int x = Inspector.INTER_BUT;
      int w = d.width - 2 * Inspector.INTER_BUT;
      int y = Inspector.INTER_BUT;

      // die Eigenschaften
      int sh = owner.ivSensitiveTable.getPreferredSize().height;
      owner.ivSensitiveTable.setBounds(x, y, w, sh);
      y += sh + Inspector.RAND;

      // unten die Beschreibung und die Raeume
      int lw = (w - Inspector.INTER_BUT) / 2;
      int rw = w - Inspector.INTER_BUT - lw;
      // Both columns take the height left below the table, minus the bottom margin.
      int rh = d.height - 2 * Inspector.INTER_BUT - y;

      ivAP_Comment.setBounds(x, y, lw, rh);
      ivAP_Rooms.setBounds(x + Inspector.INTER_BUT + lw, y, rw, rh);
    }

    /** Tabbedpanel Gebaeude anpassen */
    @Override
    public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
    {
      // The superclass adapts first. The branches below then override the state of this tab's own
      // fields.
      super.adapt(idObjects, mice, changeSensitives);

      // With no selection, all sensitives are disabled and the room list is emptied and greyed.
      if ((idObjects == null) || idObjects.isEmpty())
      {
        disableAllSensitives(owner.ivChangeSensitives);
        owner.ivRoomField.setText("");
        owner.ivRoomField.setBackground(Color.lightGray);
      }
      else if (idObjects.size() == 1)
      {
        // ein Gebaeude selektiert: theoretisch alles freigeben
        Building building = (Building) owner.ivSelObjects.elementAt(0);
        // Each field is editable only with its privilege and only if the building is not shared
        // with other groups.
        owner.ivNameField.setState(Privileges.hasPrivilege("BLDG_CH_NAME") && !building.isSharedWithOtherGroups());
        owner.ivCommentField.setState(Privileges.hasPrivilege("BLDG_CH_DESCRIPRION") && !building.isSharedWithOtherGroups());
        long rid = building.getID();

        StringBuffer msb = new StringBuffer();
        // The rooms are listed sorted by name, one per line. A null vector leaves the area empty
        // but still white.
        Vector v = RoomManager.getRoomsInBuilding(rid);
        if (v != null)
        {
          Collections.sort(v, IDObject.SORTER_BY_NAME);
          for (Iterator iter = v.iterator(); iter.hasNext();)
          {
            Room room = (Room) iter.next();
            msb.append(room.getName()).append("\n");
          } // for
        } // if
        owner.ivRoomField.setText(msb.toString());
        owner.ivRoomField.setBackground(Color.white);
      }
      else
      {
        // mehr als ein Gebaeude selektiert
        disableAllSensitives(owner.ivChangeSensitives);
        owner.ivRoomField.setText("");
        owner.ivRoomField.setBackground(Color.lightGray);
      } // if .. elsif .. else
    }

  }

}
