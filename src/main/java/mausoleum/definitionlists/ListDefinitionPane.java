/*
 * Shows a panel for maintaining definition lists: a fixed list of known list types on the left, a
 * table of the selected type's entries with a read-only description below it, and four buttons for
 * adding, editing, deactivating and reactivating entries. Selecting a type calls typeListSelected,
 * which reloads the table. Selecting a row fills the description and calls checkButs, which
 * enables buttons from privileges, the user's first group and the head-of-service flag. Entries
 * whose type passes isKeimRelevant are created and saved through Microorganism, and all others
 * through ListDefinition with the user's first group. Every successful change ends with
 * typeListSelected so the table shows the saved state.
 */
package mausoleum.definitionlists;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.SimpleList;
import mausoleum.helper.FontManager;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;

/**
 * Dieses Objekt ist das Pane fuer die Definitionslisten.
 */

public class ListDefinitionPane extends RequesterPane {
 
  private static final long serialVersionUID = 1L;
  /**
   * Fixed scaled width of the type list column; the value area gets all the remaining width.
   */
  private static final int TYP_WIDTH = UIDef.getScaled(240);

  private SimpleList ivTypesList = new SimpleList();
  private JScrollPane ivTypesPane = new JScrollPane(ivTypesList);
  private BorderPanel ivTypesPanel = new BorderPanel(ivTypesPane, Babel.get("DEFINITION_LISTS"));

  private ListDefinitionTable ivValueTable = new ListDefinitionTable();
  private JScrollPane ivValuePane = new JScrollPane(ivValueTable);
  private JTextPane ivDescriptionPane = new JTextPane();
  private JScrollPane ivDescrScrollPane = new JScrollPane(ivDescriptionPane);
  /**
   * The split is not continuous; the value table sits on top and the description below, and
   * setResizeWeight further down gives the top 60% of any extra space.
   */
  private JSplitPane ivValueSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false,
      new BorderPanel(ivValuePane, Babel.get("LIST_DEF_VALUES")),
      new BorderPanel(ivDescrScrollPane, Babel.get("DESCRIPTION")));

  private MGButton ivAddButton = new MGButton(Babel.get("LIST_ADD_DEFINITION"));
  private MGButton ivEditButton = new MGButton(Babel.get("LIST_EDIT_DEFINITION"));
  private MGButton ivRemoveButton = new MGButton(Babel.get("LIST_REMOVE_DEFINITION"));
  private MGButton ivReviveButton = new MGButton(Babel.get("LIST_REVIVE_DEFINITION"));

  public ListDefinitionPane(){
    super(null, "inspectorButton");

    setLayout(new SimpleLayoutManager(){
      public void layoutContainer(Container parent){
        Dimension d = parent.getSize();

        // Width of the right-hand column: panel width minus the type list, both outer margins and
        // the gap between the two columns.
        int w2 = d.width-TYP_WIDTH-(2*UIDef.RAND)-UIDef.INNER_RAND;
        int ih = d.height-(2*UIDef.RAND);

        int x = UIDef.RAND, y = UIDef.RAND;

        ivTypesPanel.setBounds(x, y, TYP_WIDTH, ih);
        x += TYP_WIDTH + UIDef.INNER_RAND;

        // The split pane fills the right column down to one button row plus a gap.
        int th = ih - UIDef.BUT_HEIGHT - UIDef.INNER_RAND;
        ivValueSplitPane.setBounds(x, y, w2, th);
        y += th + UIDef.INNER_RAND;

        // The first three buttons share the width lw and the revive button takes what remains of
        // the row; for example with w2 = 410 and INNER_RAND = 10, lw = (410 - 20) / 4 = 97 and rw
        // = 410 - 30 - 291 = 89.
        int lw = (w2 - (2*UIDef.INNER_RAND)) / 4;
        int rw = w2 -(3*UIDef.INNER_RAND)-(3*lw);
        ivAddButton.setBounds(x, y, lw, UIDef.BUT_HEIGHT);
        x += lw + UIDef.INNER_RAND;
        ivEditButton.setBounds(x, y, lw, UIDef.BUT_HEIGHT);
        x += lw + UIDef.INNER_RAND;
        ivRemoveButton.setBounds(x, y, lw, UIDef.BUT_HEIGHT);
        x += lw + UIDef.INNER_RAND;
        ivReviveButton.setBounds(x, y, rw, UIDef.BUT_HEIGHT);
      }
    });

    // initialize the list with the known dynamic list types:
    Vector v = new Vector(ListDefinition.KNOWN_TYPE_BABELS.length);
    // Entries keep the order of KNOWN_TYPE_BABELS, so a list index maps to the same index in
    // KNOWN_TYPES, which the button handlers, typeListSelected and checkButs rely on.
    for (int i=0;i<ListDefinition.KNOWN_TYPE_BABELS.length;i++)
      v.add(new StringBuffer(" ").append(Babel.get(ListDefinition.KNOWN_TYPE_BABELS[i])).append(" ").toString());
    ivTypesList.setListData(v);
    ivTypesList.addListSelectionListener(new javax.swing.event.ListSelectionListener(){
      public void valueChanged(javax.swing.event.ListSelectionEvent e){
        // Intermediate events fired while the selection is still being adjusted are skipped, so
        // the table is reloaded once per change.
        if (!e.getValueIsAdjusting())
          typeListSelected();
      }
    });
    add(ivTypesPanel);

    ivValueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ivValueTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener(){
      public void valueChanged(javax.swing.event.ListSelectionEvent e){
        if (!e.getValueIsAdjusting()){
          // When getObjectAtRow returns null, for example with no row selected, the description is
          // cleared instead.
          ListDefinition ld = (ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow());
          if (ld!=null){
            ivDescriptionPane.setText(ld.ivDescription==null?"":ld.ivDescription);
            // Scrolls the description back to its start after its text is replaced.
            ivDescriptionPane.setCaretPosition(0);
          }else{
            ivDescriptionPane.setText("");
          }

          // Button states depend on the selected row, so they are rechecked on every settled
          // selection change.
          checkButs();
        }
      }
    });

    ivDescriptionPane.setFont(FontManager.getFont("SSB12"));
    ivDescriptionPane.setEditable(false);
    ivDescriptionPane.setDisabledTextColor(Color.black);
    ivDescriptionPane.setMargin(new Insets(UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4)));

    ivValueSplitPane.setBorder(null);
    ivValueSplitPane.setOpaque(false);
    ivValueSplitPane.setResizeWeight(.6d);
    add(ivValueSplitPane);

    ivAddButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){

        int selind = ivTypesList.getSelectedIndex();
        if (selind!=-1){

          ListDefinition ld = null;
          // The type comes from the list index; isKeimRelevant types get their new definition from
          // Microorganism, all others a plain ListDefinition of that type.
          int typ = ListDefinition.KNOWN_TYPES[selind];
          if (ListDefinition.isKeimRelevant(typ)) ld = Microorganism.getNewDefinition(typ);
          else ld = new ListDefinition(typ);

          // The definition is stored and the table reloaded only when the edit dialog returns
          // true; on false nothing further happens here.
          if (ListDefinitionEditPanel.editDefinition(ivAddButton, ld)){
            if (ListDefinition.isKeimRelevant(ld.ivTyp)) Microorganism.digestNewDefinition(ld);
            else ListDefinition.digestNewDefinition(ld, UserManager.getFirstGroup());
            typeListSelected();
          }
        }
      }
    });
    add(ivAddButton);

    ivEditButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){

        int selind = ivTypesList.getSelectedIndex();
        if (selind!=-1){

          // Edits the selected entry in place; without a selected type and a selected row the
          // click does nothing.
          ListDefinition ld = (ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow());
          if (ld!=null){

            if (ListDefinitionEditPanel.editDefinition(ivEditButton, ld)){

              // Unlike adding, an edit only saves the standards again, through Microorganism or
              // with the user's first group.
              if (ListDefinition.isKeimRelevant(ld.ivTyp)) Microorganism.saveStandardsToServer();
              else ListDefinition.saveStandardsToServer(UserManager.getFirstGroup());

              typeListSelected();
            }
          }
        }
      }
    });
    add(ivEditButton);

    ivRemoveButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        // Remove does not delete anything: it marks the selected entry inactive via
        // changeActivation.
        changeActivation((ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow()), false);
      }

    });
    add(ivRemoveButton);

    ivReviveButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        // Revive marks the selected entry active again via changeActivation.
        changeActivation((ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow()), true);
      }

    });
    add(ivReviveButton);

    // Nothing is selected yet, so checkButs leaves every button disabled.
    checkButs();

  }

  /**
   * Sets the active flag and saves; a null entry or an unchanged flag does nothing, so a repeated
   * click triggers no extra save. Keim-relevant types are saved through Microorganism, the rest
   * with the user's first group, and the table is then reloaded.
   */
  private void changeActivation(ListDefinition ld, boolean newValue){
    if (ld!=null && ld.ivActive!=newValue){
      ld.ivActive=newValue;

      if (ListDefinition.isKeimRelevant(ld.ivTyp)) Microorganism.saveStandardsToServer();
      else ListDefinition.saveStandardsToServer(UserManager.getFirstGroup());

      typeListSelected();
    }
  }

  public void typeListSelected(){

    // Captured before the table is refilled so the same entry can be selected again afterwards.
    ListDefinition previouslySelectedDefinition = (ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow());

    int indexOfSelectedListType = ivTypesList.getSelectedIndex();
    // With no type selected the table is filled with the empty ArrayHelper.LEER and type 0.
    Vector values = ArrayHelper.LEER;
    int selectedType = 0;

    if (indexOfSelectedListType!=-1){
      selectedType = ListDefinition.KNOWN_TYPES[indexOfSelectedListType];
      values = ListDefinition.getItems(
        null,
        selectedType,
        false,
        false,
        false);
    }

    // The selection is dropped here; the matching entry is selected again below by type and ID,
    // not by row index.
    ivValueTable.clearSelection();
    ivValueTable.setObjects(
      values,
      selectedType);

    if (previouslySelectedDefinition!=null){
      int indTosel = -1;
      // Matches by ivTyp and ivID rather than by object identity, so the entry is found even if
      // the vector holds new objects; if several rows match, the last one wins.
      for (int i=0;i<values.size();i++){
        ListDefinition ld = (ListDefinition)values.elementAt(i);
        if (ld.ivTyp==previouslySelectedDefinition.ivTyp && ld.ivID==previouslySelectedDefinition.ivID)
          indTosel=i;
      }

      // Changing the selection fires the table's selection listener, which refreshes the
      // description.
      if (indTosel!=-1) ivValueTable.getSelectionModel().setSelectionInterval(indTosel, indTosel);
    }

    // Called again so the buttons also match the state when no entry was reselected.
    checkButs();
  }

  /**
   * Computes the enabled state of add, edit, remove and revive (indices 0 to 3) in two passes:
   * first from privileges and the group rule, then an override for list types 8 and 9 that depends
   * on the head-of-service flag.
   */
  private void checkButs(){
    boolean[] enabled = new boolean[4];
    for (int i=0;i<enabled.length;i++){enabled[i]=false;}

    // Add needs only a selected type; edit and remove need an active selected entry, and revive
    // needs an inactive one.
    if (ivTypesList.getSelectedIndex()!=-1){
      enabled[0] = Privileges.hasPrivilege("ADD_DEFINITION");

      ListDefinition ld = (ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow());
      if (ld!=null){

        boolean gruppePasst=false;
        // An entry whose ivID equals SERVICE_AUFSCHLAG matches neither group.
        if(UserManager.getFirstGroup().equals("service")){
          gruppePasst=(ld.ivID>ListDefinition.SERVICE_AUFSCHLAG); // Eigene Auswahllisten-Einträge haben >5000
        }
        else {gruppePasst=(ld.ivID<ListDefinition.SERVICE_AUFSCHLAG);} // Alle anderen dürfen nur auf globale Einträge zugreifen (<5000)

        // Hier wird eigentlich nur verhindert, dass ein Service User Nicht-Service Einträge ändern darf, und umgekehrt.
        if (gruppePasst){
          if (ld.isActive()){
            enabled[1] = Privileges.hasPrivilege("EDIT_DEFINITION");
            enabled[2] = Privileges.hasPrivilege("REMOVE_DEFINITION");
          }else{
            enabled[3] = Privileges.hasPrivilege("REVIVE_DEFINITION");
          }
        }
      }
    }

    int selectedType = 0;

    int selind = ivTypesList.getSelectedIndex();
    if (selind!=-1) selectedType=ListDefinition.KNOWN_TYPES[selind];

    // list types 8 and 9 may only be changed by the head of service
    if (!MausoleumClient.isHeadOfService()){

      // For users other than the head of service these two types are read-only, whatever
      // privileges they hold.
      if (8==selectedType || 9==selectedType){
        enabled[0]=false;
        enabled[1]=false;
        enabled[2]=false;
        enabled[3]=false;
      }
    }else if ((enabled[0] || enabled[1])
              && (9==selectedType || 8==selectedType)){ // the head of service may change every entry of these types

         // For the head of service, and only when add or edit was already enabled by the first
         // pass, these types drop the group rule: the buttons are set again from privileges and
         // the entry's active flag alone.
         enabled[0] = Privileges.hasPrivilege("ADD_DEFINITION");

         ListDefinition ld = (ListDefinition)ivValueTable.getObjectAtRow(ivValueTable.getSelectedRow());
         if (ld!=null){
           if (ld.isActive()){
             enabled[1] = Privileges.hasPrivilege("EDIT_DEFINITION");
             enabled[2] = Privileges.hasPrivilege("REMOVE_DEFINITION");
           } else
           enabled[3] = Privileges.hasPrivilege("REVIVE_DEFINITION");
         }
    }


    ivAddButton.setEnabled(enabled[0]);
    ivEditButton.setEnabled(enabled[1]);
    ivRemoveButton.setEnabled(enabled[2]);
    ivReviveButton.setEnabled(enabled[3]);
  }

}
