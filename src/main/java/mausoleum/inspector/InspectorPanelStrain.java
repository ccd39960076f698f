/*
 * Builds the inspector panel for strains: it creates the editable strain fields, adds an "entered
 * by" row, and adds tabs whose presence depends on the client's service role. When the selection
 * changes, StrainAttributePanel.adapt enables each field from the selection size, the objects'
 * state and the user's privileges. On save, getSetCommand turns each changed field into a server
 * command. doNew and doRemove hold the permission rules for creating and removing strains; called
 * with false they only evaluate them, which is how isNewAllowed and isRemoveAllowed get their
 * answers, so a button's state and its action share one condition.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.BorderPanel;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.GrantedGroupsPane;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSColorCoat;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSMatLim;
import mausoleum.inspector.sensitives.CSPrefix;
import mausoleum.inspector.sensitives.CSStringInfo;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.TextRequester;
import mausoleum.util.InstallationType;

public class InspectorPanelStrain extends InspectorPanel
{
  private static final long serialVersionUID = 145684313L;

  /**
   * Description text area; it is private but the nested StrainAttributePanel reads it directly to
   * wrap it in a scroll pane.
   */
  private CSTextArea ivCommentField = null;

  public final CSTextField ivNameField;
  public final CSPrefix ivPrefixButton;
  public final CSColor ivColorButton;
  public final CSMatLim ivMatLimButton;
  public final CSForeignID ivForeignIDButton;
  /**
   * Stays null outside mouse installations; passiviereFelder, disableFields and getSetCommand test
   * for null before calling it.
   */
  public final CSColorCoat ivCSCoat;

  /**
   * Bordered panel holding the description; StrainAttributePanel creates it and sizes it in
   * layoutContainer.
   */
  private BorderPanel ivAP_Comment = null;

  public InspectorPanelStrain()
  {
    super(8, "STRAIN");

    ivNameField = new CSTextFieldName(this);
    ivColorButton = new CSColor(this, "STR_COLOR");
    ivPrefixButton = new CSPrefix(this);
    ivMatLimButton = new CSMatLim(this);
    ivForeignIDButton = new CSForeignID(this);
    ivCSCoat = InstallationType.isMouse() ? new CSColorCoat(this)  : null;
    // The entered-by row joins the change-sensitive list but no field keeps a reference to it, so
    // getSetCommand never matches it and never builds a command for it.
    addChangeSensitive(new CSStrainEnterer());
    ivColorButton.setSimpleMode();
    // Must be created before the attribute tab below, whose constructor wraps this field in a
    // scroll pane.
    ivCommentField = new CSTextArea(this, "STR_DESCRIPTION");

    // StrainAttributePanel's constructor also assigns ivSensitiveTable from ivChangeSensitives and
    // sets ivAP_Comment, so both fields are unset until this call returns.
    addTab(Babel.get("ATTRIBUTES"), new StrainAttributePanel(this));

    // The groups tab is added only for head of service.
    if (MausoleumClient.isHeadOfService())
    {
      // --- geht aber bei headofservice und auch nur da
      addTab(Babel.get("GROUPS"), new GrantedGroupsPane(8, null));
    }

    // individuell fuer die Dienstleistergruppen auch noch diues
    if (MausoleumClient.isRegularOrTGService() || (MausoleumClient.isServiceCaretaker()))
    {
      // Mouse and cage tabs appear only for regular or TG service clients and for service
      // caretakers.
      addMouseTab(Babel.get("MICEOFSTRAIN"), null);
      addCageTab(Babel.get("CAGESOFSTRAIN"), null);
    }

    // Dokumente
    addDocumentsTab("STR_ADD_DOC", "STR_REM_DOC", "STR_GET_DOC");
  }// InspectorPanelStrain()

  @Override
  public ActionBundleSimple createActionBundle()
  {
    // Strain panels supply no action bundle.
    return null;
  }// createActionBundle()

  @Override
  public boolean isSetAllowed()
  {
    // Saving needs a regular/TG service or head-of-service client and a selection that is
    // non-empty with every object changeable.
    if (
          (
            MausoleumClient.isRegularOrTGService() ||
            MausoleumClient.isHeadOfService()
          )
          &&
          (IDObject.nonEmptyAndAllChangeable(ivSelObjects))
        )
      return true;
    else
      return false;
  }

  @Override
  public boolean isNewAllowed()
  {
    return doNew(false);
  }

  @Override
  public boolean isRemoveAllowed()
  {
    return doRemove(false);
  }

  @Override
  public void passiviereFelder()
  {
    ivNameField.setToPassive();
    ivCommentField.setToPassive();
    ivPrefixButton.setToNonApplicable();
    ivMatLimButton.setToPassive();
    ivColorButton.setToPassive();
    ivForeignIDButton.setToPassive();
    if(ivCSCoat != null)
      ivCSCoat.setToPassive();
  }

  @Override
  public void disableFields()
  {
    ivNameField.setToNonApplicable();
    ivCommentField.setToNonApplicable();
    ivPrefixButton.setToNonApplicable();
    ivColorButton.setToNonApplicable();
    ivForeignIDButton.setToNonApplicable();
    if(ivCSCoat != null)
      ivCSCoat.setToNonApplicable();
  }

  @Override
  public String getSetCommand(java.util.Vector changeSensitives, java.util.Vector idObjects)
  {
    // Commands zum Setzen der veraenderten Werte
    java.lang.StringBuffer msb = new java.lang.StringBuffer();

    // Each entry is matched by identity against this panel's fields. Name, description and colour
    // produce a command whenever they appear in the list; prefix, the CSMatLim field, foreign ID
    // and coat produce one only when didYouChange is true. Free text is Base64-encoded, while
    // numbers go as decimal strings. An empty list returns an empty string.
    for (int i = 0; i < changeSensitives.size(); i++)
    {
      if (changeSensitives.elementAt(i) == ivNameField)
      {
        makeCommand("STRCHNAME", Base64Manager.encodeBase64(ivNameField.getText()), 1, msb, idObjects);
      }
      else if (changeSensitives.elementAt(i) == ivCommentField)
      {
        makeCommand("STRCHCOMMENT", Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, idObjects);
      }
      else if ((changeSensitives.elementAt(i) == ivPrefixButton) && ivPrefixButton.didYouChange())
      {
        makeCommand("STRSETPREFIX", Base64Manager.encodeBase64(ivPrefixButton.getValue()), 1, msb, idObjects);
      }
      else if ((changeSensitives.elementAt(i) == ivMatLimButton) && ivMatLimButton.didYouChange())
      {
        makeCommand("STRSETMATLIM", Integer.toString(ivMatLimButton.getValue()), 1, msb, idObjects);
      }
      else if (changeSensitives.elementAt(i) == ivColorButton)
      {
        makeCommand("STRCHCOLOR", ivColorButton.getCommandValue(), 1, msb, idObjects);
      }
      else if ((changeSensitives.elementAt(i) == ivForeignIDButton) &&
               ivForeignIDButton.didYouChange())
      {
        // This command uses the makeCommand variant with an extra argument, the same 8 this panel
        // passes to its superclass.
        makeCommand("SET_FOREIGN_ID", Integer.toString(8), Base64Manager.encodeBase64(ivForeignIDButton.getValue()), 1, msb, idObjects);
      }
      else if ((ivCSCoat != null) && (changeSensitives.elementAt(i) == ivCSCoat) && ivCSCoat.didYouChange())
      {
        // The coat branch checks for null first because the field exists only in mouse
        // installations.
        makeCommand("STRSTRSETCOATCOLOR", Integer.toString(ivCSCoat.getValue()), 1, msb, idObjects);
      }
    }// for (int i = 0; i < changeSensitives.size(); i++)

    return msb.toString();
  }// getSetCommand()

  @Override
  public boolean doRemove(boolean withExecution)
  {
    boolean res = false;
    // The client must be regular/TG service or head of service, the user needs REMOVE_STRAIN, and
    // every selected object must be changeable. The removal itself and its confirmation alerts are
    // passed to removeImportantObject by key.
    if (
         (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
         &&
         Privileges.hasPrivilege("REMOVE_STRAIN")
         &&
         IDObject.nonEmptyAndAllChangeable(ivSelObjects)
       )
    {
      res = true;
      if (withExecution)
      {
        removeImportantObject("REMOVE_STRAIN",
                              "STRRM",
                              "ALERTSELASTRAIN",
                              "ALERTGURUREMOVESTRAIN",
                              "ALERTWANTREMOVESTRAIN"
                             );
      }
    }
    return res;
  }// doRemove(final boolean withExecution)

  @Override
  public boolean doNew(boolean withExecution)
  {
    boolean res = false;
    // Creating needs the same roles as removing plus the CREATE_STRAIN privilege; no selection is
    // needed.
    if (
        (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
        &&
        (Privileges.hasPrivilege("CREATE_STRAIN"))
       )
    {
      res = true;
      if (withExecution)
      {
        // --- Zuerst nach Namen erkundigen
        String ns = TextRequester.displayTextRequester(Inspector.getInspector(), Babel.get("NEWSTRAIN"));
        // A null result sends nothing. Otherwise the name is Base64-encoded and followed by the
        // current user's ID, so the name "C57" typed by user 42 gives "STRNEW QzU3 42", sent for
        // the user's first group.
        if (ns != null)
        {
          // --- Command zusammensetzen
          String com = new StringBuffer("STRNEW ").append(Base64Manager.encodeBase64(ns)).append(" ").append(Long.toString(UserManager.getIDOFUser())).toString();
          // --- Mit diesem Kommando los
          InspectorCommandSender.executeCommand(com, UserManager.getFirstGroup());
        }
      }
    }
    return res;
  }// doNew(final boolean withExecution)

  public Vector getMatchingMice()
  {
    // Returns the mice MouseManager reports for the currently selected strains.
    return MouseManager.getActualMiceOfStrains(ivSelObjects);
  }// getMatchingMice()

  /**
   * Static nested class that holds a back-reference to its panel and writes into that panel's
   * fields from its constructor.
   */
  static class StrainAttributePanel extends AttributePane
  {
  private static final long serialVersionUID = 5067010713733060702L;
  final protected InspectorPanelStrain strain;
    public StrainAttributePanel(InspectorPanelStrain strain)
    {
      super();
      this.strain = strain;

      strain.ivSensitiveTable = new SensitiveTable(strain.ivChangeSensitives);
      add(strain.ivSensitiveTable);

      JPanel mp;
      mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(new JScrollPane(strain.ivCommentField), BorderLayout.CENTER);
      strain.ivAP_Comment = new BorderPanel(mp, Babel.get("DESCRIPTION"));
      add(strain.ivAP_Comment);
    }// StrainAttributePanel()

    /**
     * Ganz klassisch: Platz verteilen
     */
    @Override
    public void layoutContainer(java.awt.Container parent)
    {
      // The sensitive table takes its preferred height at the top, with INTER_BUT margins left,
      // right and above. The description panel starts RAND below the table and fills the rest,
      // less RAND at the bottom. If the table is taller than the space, rh becomes zero or
      // negative.
      java.awt.Dimension d = parent.getSize();
      int x = Inspector.INTER_BUT;
      int w = d.width - 2 * Inspector.INTER_BUT;
      int y = Inspector.INTER_BUT;
      int sh = strain.ivSensitiveTable.getPreferredSize().height;

      strain.ivSensitiveTable.setBounds(x, y, w, sh);
      y += sh + Inspector.RAND;
      int rh = d.height - y - Inspector.RAND;
      strain.ivAP_Comment.setBounds(x, y, w, rh);
    }// layoutContainer(java.awt.Container parent)

    public void adapt(java.util.Vector idObjects,
                      java.util.Vector mice,
                      java.util.Vector changeSensitives)
    {
      super.adapt(idObjects, mice, changeSensitives);
      // The state check uses the panel's ivSelObjects, not the idObjects argument.
      boolean active = IDObject.nonEmptyAndAllActiveAndChangeable(strain.ivSelObjects);

      if ((idObjects != null) && !idObjects.isEmpty())
      {
        // With one strain selected, each field is enabled only if the strain is active and
        // changeable and the user has that field's privilege.
        if (idObjects.size() == 1)
        {
          strain.setCSState(strain.ivNameField, active && Privileges.hasPrivilege("STR_CH_NAME"));
          strain.setCSState(strain.ivCommentField, active && Privileges.hasPrivilege("STR_CH_DESCRIPRION"));
          strain.setCSState(strain.ivMatLimButton, active && Privileges.hasPrivilege("STR_CH_MAT_LIMIT"));
          strain.setCSState(strain.ivColorButton, active && Privileges.hasPrivilege("STR_CH_COLOR"));
          strain.setCSState(strain.ivForeignIDButton, active && Privileges.hasPrivilege("EDIT_FOREIGN_ID"));
          strain.setCSState(strain.ivPrefixButton, active && Privileges.hasPrivilege("STR_CH_EARTAG_PREFIX"));
          strain.setCSState(strain.ivCSCoat, active && Privileges.hasPrivilege("STR_CH_COAT_COLOR"));
        }// if (idObjects.size() == 1)
        else
        {
          // --- bei mehr als einem Objekt anpassen
          // --- Vorher alles deaktivieren
          disableAllSensitives(strain.ivChangeSensitives);
          // With several strains, everything is disabled first; the CSMatLim and coat fields are
          // adapted to the whole selection. Only those two and the prefix can then be re-enabled,
          // so name, description, colour and foreign ID stay disabled.
          strain.adaptToSelection(strain.ivMatLimButton);
          strain.adaptToSelection(strain.ivCSCoat);
          strain.setCSState(strain.ivMatLimButton, active && Privileges.hasPrivilege("STR_CH_MAT_LIMIT"));
          strain.setCSState(strain.ivPrefixButton, active && Privileges.hasPrivilege("STR_CH_EARTAG_PREFIX"));
          strain.setCSState(strain.ivCSCoat, active&& Privileges.hasPrivilege("STR_CH_COAT_COLOR"));

        }// else zu if (idObjects.size() == 1)
      }// if ((idObjects != null) && !idObjects.isEmpty())
      else
      {
        // --- nichts anwaehlt, deaktivieren
        disableAllSensitives(strain.ivChangeSensitives);
      }// nichts selektiert

    }// adapt(java.util.Vector idObjects, java.util.Vector mice, java.util.Vector changeSensitives)
  }// class StrainAttributePanel

  class CSStrainEnterer extends CSStringInfo
  {
    public CSStrainEnterer()
    {
      super(Babel.get("ENTEREDBY"), null);
    }

    @Override
    public String getValString(IDObject ido)
    {
      // A missing or zero STR_ENTERER shows the program's name; otherwise the user is looked up by
      // ID within the strain's group.
      long entererID = ido.getLong("STR_ENTERER", 0L);
      if (entererID == 0L)
        return InstallationType.getNormalProgramName();
      else
        return UserManager.getNameOfUser(entererID, ido.getGroup());
    }// getValString(IDObject ido)
  }// class CSStrainEnterer extends CSStringInfo

}// class InspectorPanelStrain extends InspectorPanel
