/*
 * Shows a modal-style dialog for entering an eartag number with an optional prefix, or, in range
 * mode, a prefix with a lower and an upper eartag. The static getEartag builds the dialog, shows
 * it, and reads the fields once setVisible returns. Every edit in an eartag field reruns checkBut,
 * so OK stays disabled while a required field is blank. BigEarTagInfo carries the prefix and
 * number, and compares them with another instance or with a mouse's stored eartag fields.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.Serializable;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.documents.PureIntegerDocument;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/** Ein kleiner Requester für die Eingabe einer Ohrmarkennummer und eines
 * Prefix.
 */

public class EartagRequester extends BasicRequester {
	
  private static final long serialVersionUID = 1234235L;
  
  /**
   * Holds the single eartag, or the lower limit in range mode.
   */
  private final KomfortTextField ivEartagField = new KomfortTextField();
  /**
   * Created only in range mode and null otherwise; checkBut relies on that null to tell the two
   * modes apart.
   */
  private KomfortTextField ivUpperEartagField = null;
  private final KomfortTextField ivPrefixField = new KomfortTextField();

  /** Ruft einen Eartag-Requester auf, um eine Ohrmarke mit Prefix zu bekommen.
   * @param vorschlag Diese Ohrmarkennummer wird als Vorschlag vorgeschlagen, das Prefix ist ggf. leer oder wird genommen, falls es eingestellt ist
   * @param nextETFromLine Falls ungleich -1, wird außer den OK/Cancel-Buttons ein Knopf "[Nächste Ohrmarke in dieser Linie]" angeboten, der diese Nummer als Ohrmarke übernimmt.
   * @param upperLimitTarget Falls ungleich <CODE>null</CODE>, arbeitet der Dialog im Range-Modus und das erste Element wird gesetzt auf die OM Obergrenze.
   * @return Die Ohrmarke, bzw. die untere Ohrmarke im Range-Modus. <CODE>null</CODE>, falls abgebrochen wurde oder keine gültige Zahl eingegeben ist.
   */
  public static BigEarTagInfo getEartag(BigEarTagInfo vorschlag, int nextETFromLine, int[] upperLimitTarget) {
    // Range mode is chosen only by whether the caller passed an array to receive the upper limit.
    EartagRequester etr = new EartagRequester(vorschlag, nextETFromLine, upperLimitTarget != null);
    new FocusHoler(etr.ivEartagField, 200);
    etr.setVisible(true);

    // The fields are read only after OK. A blank or non-numeric field makes parseInt throw, and
    // the result is then null. In range mode the upper limit is written before the lower one is
    // parsed, so a bad lower field can still leave upperLimitTarget[0] set.
    if (etr.ivWarOK) {
      try {
        if (upperLimitTarget != null)
          upperLimitTarget[0] = Integer.parseInt(etr.ivUpperEartagField.getText());
        return new BigEarTagInfo(etr.ivPrefixField.getText(), Integer.parseInt(etr.ivEartagField.getText()));
      } catch (Throwable e) {
      }
    }

    return null;
  }


  private EartagRequester(BigEarTagInfo vorschlag, int nextETFromLine, boolean withRange) {
    super(Inspector.getInspector(), -1, -1);

    prepareEarTagField(ivEartagField);
    // An eartag of -1 in the suggestion means none, so the field stays empty.
    if (vorschlag != null && vorschlag.ivEarTag != -1)
      ivEartagField.setText(Integer.toString(vorschlag.ivEarTag));

    if (withRange) {
      ivUpperEartagField = new KomfortTextField();
      prepareEarTagField(ivUpperEartagField);
      // Return confirms from the last input field: the upper field in range mode, otherwise the
      // eartag field.
      addReturnEqualsOKKeyListener(ivUpperEartagField);
    } else
      addReturnEqualsOKKeyListener(ivEartagField);

    if (vorschlag != null && vorschlag.ivPrefix != null)
      ivPrefixField.setText(vorschlag.ivPrefix);
    ivPrefixField.setFont(FontManager.getFont("SSB13"));

    // Größen und Positionen berechnen
    int fieldWidth = withRange ? UIDef.getScaled(115) : UIDef.getScaled(180);
    // Three columns and two gaps in range mode, two columns and one gap otherwise; for example,
    // with fieldWidth 115 and a gap of 5, innerwidth is 115 + 2 * 120 = 355.
    int innerwidth = fieldWidth + (withRange ? 2 : 1) * (UIDef.INNER_RAND +fieldWidth);
    int gesWidth = UIDef.RAND + innerwidth + UIDef.RAND;
    int y = UIDef.RAND;
    int x1 = UIDef.RAND;
    // x1 is the prefix column, x2 the eartag or lower-limit column, and x3 the upper-limit column,
    // used only in range mode.
    int x2 = x1 + fieldWidth + UIDef.INNER_RAND;
    int x3 = x2 + fieldWidth + UIDef.INNER_RAND;

    // Beschriftungen einfügen
    addPermanentLabel(Babel.get("ETR_EARTAG_PREFIX"), x1, y, UIDef.LINE_HEIGHT);
    if (withRange) {
      addPermanentLabel(Babel.get("LOWER_LIMIT"), x2, y, UIDef.LINE_HEIGHT);
      addPermanentLabel(Babel.get("UPPER_LIMIT"), x3, y, UIDef.LINE_HEIGHT);
    } else
      addPermanentLabel(Babel.get("EARTAG"), x2, y, UIDef.LINE_HEIGHT);
    y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;

    // Felder einfügen
    addAndApplyBounds(ivPrefixField, x1, y, fieldWidth, UIDef.LINE_HEIGHT);
    addAndApplyBounds(ivEartagField, x2, y, fieldWidth, UIDef.LINE_HEIGHT);
    if (withRange)
      addAndApplyBounds(ivUpperEartagField, x3, y, fieldWidth, UIDef.LINE_HEIGHT);
    y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;

    // LineET-Knopf?
    boolean mitLineETKnopf = (nextETFromLine != -1);
    MGButton extraButton = null;
    if (mitLineETKnopf) {
      extraButton = new MGButton(Babel.get("EARTAG_FROM_LINE"));
      // The number travels in the action command, and the listener copies it into the eartag
      // field; the caret listener on that field then updates the OK button.
      extraButton.setActionCommand(Integer.toString(nextETFromLine));
      extraButton.setToolTipText(UIDef.getToolTipString(Babel.get("TT_EARTAG_FROM_LINE")));
      extraButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          ivEartagField.setText(event.getActionCommand());
        }
      });
      addAndApplyBounds(extraButton, x2, y, fieldWidth, UIDef.LINE_HEIGHT);
      y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
    }


    // The right button takes the remainder so both buttons fill innerwidth exactly; for example,
    // innerwidth 190 with a gap of 5 gives lbw 92 and rbw 93.
    int lbw = (innerwidth - UIDef.INNER_RAND) / 2;
    int rbw = innerwidth - UIDef.INNER_RAND - lbw;

    applyBounds(ivOkButton, x1, y, lbw, UIDef.BUT_HEIGHT);
    applyBounds(ivNoButton, x1 + lbw + UIDef.INNER_RAND, y, rbw, UIDef.BUT_HEIGHT);
    y += UIDef.BUT_HEIGHT + UIDef.RAND;

    setInnerSize(gesWidth, y);

    // Sets the initial OK state to match any suggested eartag already in the field.
    checkBut();
  }


  /** Features von <CODE>ivEartagField</CODE> und TF ivUpperEartagField */
  private void prepareEarTagField(KomfortTextField ktf) {
    // Each eartag field is right-aligned and gets two listeners: one selects its text on focus,
    // the other re-evaluates the OK button on every caret move.
    ktf.setDocument(new PureIntegerDocument(ktf));
    ktf.setFont(FontManager.getFont("SSB13"));
    ktf.setHorizontalAlignment(JTextField.RIGHT);
    ktf.addFocusListener(new FocusAdapter() {
      // Selecting all on focus lets typing replace the old number rather than append to it.
      public void focusGained(FocusEvent e) {
        ((KomfortTextField)e.getSource()).selectAll();
      }
    });
    ktf.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent event) {
        checkBut();
      }
    });
  }



  /** Einstellen, ob die Buttons gueltig sind, insbesondere OK */
  private void checkBut() {
    // OK is enabled only when the eartag field is non-blank and, in range mode, the upper field is
    // non-blank too; whether the text parses is checked only later, in getEartag.
    boolean enabled = (ivEartagField.getText().trim().length() != 0);

    if (ivUpperEartagField != null)
      enabled &= (ivUpperEartagField.getText().trim().length() != 0);

    ivOkButton.setEnabled(enabled);
  }





  // Klasse für die Daten

  public static class BigEarTagInfo implements Serializable {
    private static final long serialVersionUID = 188547788956122L;
    /**
     * A null prefix means no prefix; an eartag of -1 means none is set.
     */
    public String ivPrefix = null;
    public int ivEarTag = -1;

    public BigEarTagInfo(String prefix, int earTag) {
      // A blank or whitespace-only prefix becomes null and any other prefix is trimmed, so " A "
      // is stored as "A" and "" is stored the same as null.
      ivPrefix = (prefix == null || prefix.trim().length() == 0) ? null : prefix.trim();
      ivEarTag = earTag;
    }

    public BigEarTagInfo(Mouse mouse) {
      // Taken from the mouse as stored, without the trimming the other constructor applies.
      ivPrefix = mouse.getString("MOS_ETPF", null);
      ivEarTag = mouse.getInt("MOS_EARTAG", -1);
    }

    /**
     * The eartag numbers must be equal, and a null prefix matches only a mouse whose prefix is
     * also null; otherwise the prefixes must be equal strings.
     */
    public boolean matches(Mouse mouse) {
      String mPrefix = mouse.getString("MOS_ETPF", null);
      int mEarTag = mouse.getInt("MOS_EARTAG", -1);

      if (ivEarTag != mEarTag)
        return false;

      if (ivPrefix != null && !ivPrefix.equals(mPrefix))
        return false;
      if (ivPrefix == null && mPrefix != null)
        return false;

      return true;
    }

    public String toString() {
      // Prefix "A" with eartag 12 gives "A12", a null prefix gives "12", and an eartag of 0 or -1
      // gives an empty string.
      return (ivEarTag > 0) ? ((ivPrefix != null) ? (ivPrefix + Integer.toString(ivEarTag)) : Integer.toString(ivEarTag)) : ("");
    }

    public boolean equals(Object obj) {
      // Equal when the eartags match and the prefixes are either both null or equal strings.
      if (obj != null && obj instanceof BigEarTagInfo) {
        BigEarTagInfo beti = (BigEarTagInfo)obj;
        if (this.ivEarTag != beti.ivEarTag)
          return false;
        if (this.ivPrefix == null)
          return (beti.ivPrefix == null);
        else
          return (this.ivPrefix.equals(beti.ivPrefix));
      } else
        return false; // Bei anderen Klassen oder null
    }
  }
}
