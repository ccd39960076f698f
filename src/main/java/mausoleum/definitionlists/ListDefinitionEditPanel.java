/*
 * Shows a modal dialog for editing a ListDefinition's name, description and type-specific value,
 * choosing one of four shared panels by the definition's type. editDefinition loads the chosen
 * panel with fillFromListDefinition and shows it in an OK/No option pane. Only after okAllowed
 * passes does it write the fields back with fillListDefinition. The standard panel builds the name
 * and description rows and calls the overridable addSuperDescrItems between them, so each subclass
 * inserts its own rows there and extends load, check and write by calling super first. Because the
 * panels are static singletons, each load has to reset every widget a panel owns.
 */
package mausoleum.definitionlists;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.alert.Alert;
import mausoleum.gui.FlexGridLayout;
import mausoleum.helper.FontManager;
import mausoleum.requester.std.MausoOptionPane;
import mausoleum.ui.UIDef;

@SuppressWarnings("synthetic-access")
public abstract class ListDefinitionEditPanel extends JPanel {

  private static final long            serialVersionUID    = 11231234L;

  /**
   * Shared by the name and value fields: a scaled width of 300 and the height of one line.
   */
  private static final Dimension       FIELD_DIM           = new Dimension(UIDef.getScaled(300), UIDef.LINE_HEIGHT);

  /**
   * Each panel is built once when the class loads and reused for every edit, so widget contents
   * and fields such as the chosen language carry over from one call to the next until
   * fillFromListDefinition overwrites them.
   */
  private static final ListDefinitionEditPanel STD_INSTANCE        = new StdListDefinitionEditPanel();
  private static final ListDefinitionEditPanel STORAGE_INSTANCE    = new StorageListDefinitionEditPanel();
  private static final ListDefinitionEditPanel BABLEABLE_INSTANCE  = new BableableListDefinitionEditPanel();
  private static final ListDefinitionEditPanel KEIM_INSTANCE       = new MicroorganismistDefinitionEditPanel();

  /**
   * Returns true only when the user confirms, okAllowed passes and fillListDefinition reports
   * success. Cancelling returns false and only reads ld. Confirming invalid input shows an alert
   * and also returns false without writing. Any type other than the three checked below gets the
   * plain name-and-description panel.
   */
  public static boolean editDefinition(final Component sender, final ListDefinition ld) {
    boolean ok = false;
    ListDefinitionEditPanel ldep = STD_INSTANCE;
    // list type codes: 1 = storage, 9 = babelable, 8 = microorganism
    if (ld.ivTyp == ListDefinition.TYPE_STORAGE) {
      ldep = STORAGE_INSTANCE;
    }
    else if (ld.ivTyp == ListDefinition.TYPE_MICRO_CHECK_METHOD) {
      ldep = BABLEABLE_INSTANCE;
    }
    else if (ld.ivTyp == ListDefinition.TYPE_MICROORGANISM) {
      ldep = KEIM_INSTANCE;
    }
    ldep.fillFromListDefinition(ld);
    if (MausoOptionPane.showOptionPane(sender,
                                             ldep,
                                             MausoOptionPane.MODE_OK_AND_NO,
                                             Babel.get("REQUEST"))) {
      if (ldep.okAllowed()) {
        ok = ldep.fillListDefinition(ld);
      }
      else {
        Alert.showAlert(Babel.get("INVALID_INPUT"), true);
      }
    }
    return ok;
  }


  /**
   * Takes the layout from the caller so subclasses can pass one with room for their extra rows.
   */
  public ListDefinitionEditPanel(final LayoutManager lm) {
    super(lm);
  }

  public abstract boolean okAllowed();

  public abstract void fillFromListDefinition(ListDefinition ld);
  public abstract boolean fillListDefinition(ListDefinition ld);

  public static class StdListDefinitionEditPanel extends ListDefinitionEditPanel {
    private static final long serialVersionUID   = 1L;
    public final JTextField  ivNameField         = new JTextField();
    public final JTextPane   ivDescrPane         = new JTextPane();


    public StdListDefinitionEditPanel() {
      this(new FlexGridLayout(2, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
    }

    /**
     * Adds label/component pairs in a fixed order: the name, then whatever addSuperDescrItems
     * adds, then the description. Because this runs inside the superclass constructor, overrides
     * of addSuperDescrItems run before the subclass's own field initializers.
     */
    public StdListDefinitionEditPanel(final LayoutManager lm) {
      super(lm);
      setOpaque(false);
      add(new JLabel(Babel.get("LIST_DEF_NAME")));
      ivNameField.setPreferredSize(FIELD_DIM);
      ivNameField.setFont(FontManager.getFont("SSB12"));
      add(ivNameField);

      addSuperDescrItems();
      final JLabel lab = new JLabel(Babel.get("DESCRIPTION"));
      lab.setVerticalAlignment(JLabel.TOP);
      add(lab);
      ivDescrPane.setCaretPosition(0);
      ivDescrPane.setMargin(new Insets(4, 4, 4, 4));
      ivDescrPane.setFont(FontManager.getFont("SSB12"));
      final JScrollPane jsp = new JScrollPane(ivDescrPane);
      jsp.setPreferredSize(new Dimension(UIDef.getScaled(300), UIDef.getScaled(150)));
      add(jsp);
    }

    /**
     * Called from the constructor between the name and description rows; here it adds nothing.
     */
    public void addSuperDescrItems() {
      // for override
    }

    @Override
    public void fillFromListDefinition(final ListDefinition ld) {
      ivNameField.setText(ld.ivName);
      ivDescrPane.setText(ld.ivDescription);
    }

    @Override
    public boolean okAllowed() {
      // A name made only of whitespace counts as empty.
      if (ivNameField.getText().trim().length() != 0) {
        return true;
      }
      return false;
    }

    @Override
    public boolean fillListDefinition(final ListDefinition ld) {
      boolean ok = false;
      final String name = ivNameField.getText().trim();
      if (name.length() != 0) {
        ok = true;
        final String descr = ivDescrPane.getText().trim();
        // Clears ivValue on every successful write, so subclasses that keep a value must call this
        // first and set ivValue afterwards.
        ld.ivValue = null;
        ld.ivName = name;
        // A blank description is stored as null rather than as an empty string.
        ld.ivDescription = descr.length() == 0
        ? null
            : descr;
      }
      return ok;
    }

    public boolean nameIsBabelable() {
      return false;
    }
    
  }

   public static class MicroorganismistDefinitionEditPanel extends StdListDefinitionEditPanel {
    private static final long serialVersionUID   = 123453452L;
    public JComboBox ivKeimTypCombo;
    public JCheckBox ivFELASABox;
    public JComboBox ivMethodBox;
    public Vector ivMethods;

     /**
      * Lays out five rows: name, type, FELASA check box, method and description.
      */
     public MicroorganismistDefinitionEditPanel() {
       super(new FlexGridLayout(5, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
     }


    @Override
    public void addSuperDescrItems() {
       add(new JLabel(StringHelper.capitalize(Babel.get("GETN_TYPE"))));
       String keimTypArray[] = new String[Microorganism.KEIM_TYP_BABELS.length];
       for (int i = 0; i < keimTypArray.length; i++) keimTypArray[i] = Babel.get(Microorganism.KEIM_TYP_BABELS[i]);
       ivKeimTypCombo = new JComboBox(keimTypArray);
       add(ivKeimTypCombo);

       add(new JLabel(StringHelper.capitalize(Babel.get("GETN_FELASA"))));
       ivFELASABox = new JCheckBox();
       ivFELASABox.setOpaque(false);
       ivFELASABox.setFocusPainted(false);
       add(ivFELASABox);

       add(new JLabel(StringHelper.capitalize(Babel.get("GETN_METHOD"))));
       // The method choices are fetched once, during construction, and the combo shows exactly
       // this vector's elements in order.
       ivMethods = Microorganism.getMatchingVector("service", ListDefinition.TYPE_MICRO_CHECK_METHOD);
       ivMethodBox = new JComboBox(ivMethods);
      add(ivMethodBox);

    }

    @Override
    public void fillFromListDefinition(ListDefinition ld) {
      super.fillFromListDefinition(ld);
      if (ld instanceof Microorganism.Keim) {
        Microorganism.Keim keim = (Microorganism.Keim) ld;
        // A type missing from KEIM_TYPES falls back to the first entry; for example, an unknown
        // type gives index -1 and selects 0.
        int ind = ArrayHelper.findIndexInArray(keim.ivKeimTyp, Microorganism.KEIM_TYPES);
        ivKeimTypCombo.setSelectedIndex(ind == -1
            ? 0
            : ind);
        // Scans every method and keeps the last one whose ID equals ivMethodID; with no match the
        // first method stays selected.
        ind = 0;
        for (int i = 0; i < ivMethods.size(); i++) {
          ListDefinition mld = (ListDefinition) ivMethods.elementAt(i);
          if (mld.ivID == keim.ivMethodID) ind = i;
        }
        ivMethodBox.setSelectedIndex(ind);
        
        // Only Keim instances load these extra fields; for other definitions the type, method and
        // check box keep whatever the shared panel showed last.
        ivFELASABox.setSelected(keim.ivFelasaRelevant);
      }
    }

    @Override
    public boolean okAllowed() {
      return super.okAllowed();
    }

    @Override
    public boolean fillListDefinition(ListDefinition ld) {
      boolean ok = super.fillListDefinition(ld);
      if (ok && ld instanceof Microorganism.Keim) {
        final Microorganism.Keim keim = (Microorganism.Keim) ld;
        keim.ivFelasaRelevant = ivFELASABox.isSelected();
        // Maps the combo index back by position, which relies on KEIM_TYP_BABELS and KEIM_TYPES
        // listing the types in the same order.
        keim.ivKeimTyp = Microorganism.KEIM_TYPES[ivKeimTypCombo.getSelectedIndex()];
        // The selected index points into ivMethods directly because the combo was built from that
        // same vector.
        keim.ivMethodID = ((ListDefinition)ivMethods.elementAt(ivMethodBox.getSelectedIndex())).ivID;
      }
      return ok;
    }
  }

  public static class BableableListDefinitionEditPanel extends StdListDefinitionEditPanel {
  private static final long  serialVersionUID = 123453452L;
  public JComboBox           ivLangCombo;
  public JTextField          ivBabelTextField;
  /**
   * Maps language codes to the non-blank name typed for each; it is the only source of the value
   * written back.
   */
  public HashMap             ivNamesByLang;
  /**
   * The language whose text ivBabelTextField currently shows; the shared panel keeps it between
   * edits.
   */
  String ivLastSelectedLang = "en";

  public BableableListDefinitionEditPanel() {
    super(new FlexGridLayout(3, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
  }

  @Override
  public void addSuperDescrItems() {
    ivNamesByLang = new HashMap();
    ivLangCombo = new JComboBox(Babel.AVAILABLE_LANGUAGES);
    ivLangCombo.setSelectedItem(Babel.getStringForLang(ivLastSelectedLang));
    // On a language switch, the text for the old language is saved first. The field then shows the
    // stored text for the new language, or blank if there is none.
    ivLangCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        storeNameVal();
        ivLastSelectedLang = Babel.getLangForString((String) ivLangCombo.getSelectedItem());
        String val = (String) ivNamesByLang.get(ivLastSelectedLang);
        ivBabelTextField.setText(val == null ? "" : val);
      }
    });
    ivBabelTextField = new JTextField();
    // The text is saved on focus loss and on every caret move, so typed text reaches ivNamesByLang
    // before the language changes or OK is pressed.
    ivBabelTextField.addFocusListener(new FocusAdapter(){
     @Override
    public void focusLost(FocusEvent e) {      
       storeNameVal();
     }
    });
    ivBabelTextField.addCaretListener(new CaretListener(){
      @Override
      public void caretUpdate(CaretEvent e) {
        storeNameVal();
      }
    });
    add(new JLabel(StringHelper.capitalize(Babel.get("LANG_VARIANTS"))));
    JPanel panel = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
    panel.setOpaque(false);
    panel.add("Center", ivBabelTextField);
    panel.add("West", ivLangCombo);
    add(panel);
  }

  @Override
  public void fillFromListDefinition(ListDefinition ld) {
    super.fillFromListDefinition(ld);
    // Clearing the map stops variants from the previously edited definition from leaking in;
    // fillBabels then rebuilds it from ld.ivValue.
    ivNamesByLang.clear();
    ListDefinition.fillBabels(ld.ivValue, ivNamesByLang);
    String val = (String) ivNamesByLang.get(ivLastSelectedLang);
    ivBabelTextField.setText(val == null ? "" : val);
  }

  @Override
  public boolean okAllowed() {
    if (super.okAllowed()) {
      // An English variant is required; for example, a definition with a name but only a
      // non-English entry is rejected.
      return ivNamesByLang.get("en") != null;
    }
    return false;
  }

  @Override
  public boolean fillListDefinition(ListDefinition ld) {
    boolean ok = super.fillListDefinition(ld);
    if (ok) {
      // Runs after super has just cleared ivValue, so the packed language map replaces it.
      ld.ivValue = ListDefinition.getBabeledValueString(ivNamesByLang);
    }
    return ok;
  }
  
  /**
   * Blank text removes the entry instead of storing whitespace, so emptying the field drops that
   * language. ivLastSelectedLang stays null until the subclass field initializer runs after the
   * superclass constructor, and the check skips any store made before then.
   */
  final void storeNameVal() {
    if (ivLastSelectedLang != null) {
      String val = ivBabelTextField.getText();
      if (val.trim().length() != 0) {
        ivNamesByLang.put(ivLastSelectedLang, val);
      }
      else {
        ivNamesByLang.remove(ivLastSelectedLang);
      }
    }
  }
}

/**
 * Adds a required free-text value row whose trimmed text is stored directly in ivValue.
 */
static public class StorageListDefinitionEditPanel extends StdListDefinitionEditPanel {
  private static final long  serialVersionUID = 123453452L;
  public JTextField          ivValueField;

  public StorageListDefinitionEditPanel() {
    super(new FlexGridLayout(3, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
  }

  @Override
  public void addSuperDescrItems() {
    add(new JLabel(Babel.get("VALUE")));
    ivValueField = new JTextField();
    ivValueField.setPreferredSize(FIELD_DIM);
    ivValueField.setFont(FontManager.getFont("SSB12"));
    add(ivValueField);
  }

  @Override
  public void fillFromListDefinition(ListDefinition ld) {
    super.fillFromListDefinition(ld);
    ivValueField.setText(ld.ivValue);
  }

  @Override
  public boolean okAllowed() {
    // Both the name and the value must be non-blank.
    if (super.okAllowed()) {
      return ivValueField.getText().trim().length() != 0;
    }
    return false;
  }

  @Override
  public boolean fillListDefinition(ListDefinition ld) {
    boolean ok = super.fillListDefinition(ld);
    if (ok) {
      String value = ivValueField.getText().trim();
      if (value.length() != 0) {
        // The trimmed value replaces the null that super has just written.
        ld.ivValue = value;
      }
      else {
        ok = false;
      }
    }
    return ok;
  }
}
  
}
