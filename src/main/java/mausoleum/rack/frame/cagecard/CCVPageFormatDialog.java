/*
 * Modal dialog where the user picks paper size, orientation, four margins in millimetres, header
 * and footer flags, and a tiling scaler for printing a rack's cage cards. It then builds a
 * CCVPageFormat and passes it to CageCardViewPrinter for preview or print. The last format used is
 * held in a static field that is loaded from DefaultManager when the class loads and saved again
 * on each preview or print, and it prefills the controls. Changing paper size, orientation or
 * either check box, or leaving a margin field, runs adjustScalers. That method rebuilds the scaler
 * list from the printable area and keeps the choice nearest the previous scale. Controls are
 * placed absolutely, row by row, with y accumulating the vertical position.
 */
package mausoleum.rack.frame.cagecard;

import de.mellerel.netobjects.util.Babel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.main.DefaultManager;
import mausoleum.printing.util.CPPageFormat;
import mausoleum.printing.util.Papierformat;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

public class CCVPageFormatDialog extends JDialog implements ActionListener
{
  private static final long serialVersionUID = -1628146097620816181L;

  private final static int ABSTAND = 5;
  private final static int LINE_HEIGHT = 20;
  private final static int BUTTON_HEIGHT = 35;
  private final static int LABEL_WIDTH = 100;
  private final static int LABEL_WIDTH_2 = 80;
  private final static int DOUBLEFIELD_WIDTH = 80;
  private final static int MM_WIDTH = 30;
  private final static int FIELD_WIDTH = 200;
  /**
   * The input column starts after the left border, the label column and a second border; BREITE
   * adds both outer borders to the inner width.
   */
  private final static int FIELD_START = 2 * UIDef.RAND + LABEL_WIDTH;
  private final static int INNER_BREITE = UIDef.RAND + LABEL_WIDTH + FIELD_WIDTH;
  private final static int BREITE = 2 * UIDef.RAND + INNER_BREITE;

  /**
   * Shared by all dialog instances; when it is null, every margin starts at 10 mm and each control
   * keeps its default.
   */
  private static CCVPageFormat cvLastSelectedPageFormat;

  private JComboBox ivPaperSizeCombo = new JComboBox<>(Papierformat.NAMES);
  private JComboBox ivOrientationCombo = null;

  private KomfortTextField ivLeftMarginField = new KomfortTextField( 10.0 );
  private KomfortTextField ivRightMarginField = new KomfortTextField( 10.0 );
  private KomfortTextField ivTopMarginField = new KomfortTextField( 10.0 );
  private KomfortTextField ivBottomMarginField = new KomfortTextField( 10.0 );
  private JCheckBox ivWithHeaderBox = new JCheckBox(Babel.get("WITH_HEADER"), true);
  private JCheckBox ivWithFooterBox = new JCheckBox(Babel.get("WITH_FOOTER"), true);

  private JComboBox ivScalerBox = new JComboBox<>();

  private final Dimension ivCardDim;
  private final Dimension ivCards;

  private final RackCageCardComponent ivRackCageCardComponent;

  /**
   * Used by the combo boxes and check boxes, so every selection change refreshes the scaler list.
   */
  private final ActionListener ivScaleChecker = new ActionListener()
  {
    public void actionPerformed(ActionEvent event)
    {
      adjustScalers();
    }
  };

  /**
   * Margin fields refresh the scalers only when they lose focus, not on each keystroke.
   */
  private final FocusListener ivScaleChecker2 = new FocusAdapter()
  {
      public void focusLost(FocusEvent event)
      {
        adjustScalers();
      }
  };

  // damit der Dialog sich die zuletzte selektierte PageFormat merken kann.
  static
  {
    cvLastSelectedPageFormat = (CCVPageFormat) DefaultManager.getLastUsedObject(CCVPageFormat.class);
  }

  /**
   * Formats a millimetre value with at most one decimal, rounding the fraction to the nearest
   * tenth; for example 12.7 gives integer part 12, rest about 0.7, (0.7 + 0.05) * 10 = 7.5,
   * truncated to 7, so "12.7".
   */
  private static String getNormalText(double wert)
  {
    StringBuffer msb = new StringBuffer();
    int iwert = (int) wert;
    double rest = wert - iwert;

    // A fraction within 0.001 of the next integer rounds up, so 9.9996 becomes "10" instead of
    // showing a stray decimal.
    if (rest > 0.999)
    {
      iwert++;
      rest = 0;
    }
    else
      if (rest < 0.0001)
      {
        rest = 0;
      }

    msb.append(iwert);
    if (rest != 0)
    {
      msb.append(".");
      // Adding 0.05 before truncating rounds to the nearest tenth: a rest of 0.25 becomes 3.0, so
      // the value shows ".3".
      rest = (rest + 0.05) * 10;
      msb.append((int) rest);
    }

    return msb.toString();
  }

  public CCVPageFormatDialog(Frame sender, RackCageCardComponent rccc)
  {
    super(sender, true);

    ivCardDim = rccc.getSingleCardDimension();
    ivCards = rccc.getRackDimension();
    ivRackCageCardComponent = rccc;

    setTitle(Babel.get("PAGEFORMAT"));

    // The total height is computed first for the layout manager: nine control rows, one blank row,
    // then the button row and the bottom border. This must match the rows added below.
    int y = UIDef.RAND;

    y += 9 * (LINE_HEIGHT + ABSTAND);
    y += LINE_HEIGHT;
    y += BUTTON_HEIGHT + UIDef.RAND;

    setContentPane(new RequesterPane(new NULLLayoutManager(BREITE, y)));
    getContentPane().setLayout(null);

    y = UIDef.RAND;

    CCVPageFormat pf = cvLastSelectedPageFormat;
    double links = 10;
    double oben = 10;
    double rechts = 10;
    double unten = 10;

    // Raender in Punkten, umgerechnet in mm (72 / 25.4 Punkte pro mm)
    if (pf != null)
    {
      // The left and top margins are the imageable origin, and the right and bottom margins are
      // whatever the paper leaves beyond the imageable area. For example, width 595.28, imageable
      // x 28.35 and imageable width 538.58 leave 28.35 points on the right, which is 10 mm.
      links = pf.getPaper().getImageableX() / 2.834645669291339;
      oben = pf.getPaper().getImageableY() / 2.834645669291339;
      rechts = (pf.getPaper().getWidth() - pf.getPaper().getImageableWidth() - pf.getPaper().getImageableX())
         / 2.834645669291339;
      unten = (pf.getPaper().getHeight() - pf.getPaper().getImageableHeight() - pf.getPaper().getImageableY())
          / 2.834645669291339;
    }

    // --- Papierformat

    JLabel lab = new JLabel(Babel.get("PAPERSIZE"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);

    if (pf != null)
    {
      // When no named format matches the stored size, null comes back and the combo keeps its
      // default first entry.
      String pfname = Papierformat.getPaperFormat(pf.getPaper().getWidth(), pf.getPaper().getHeight());
      if (pfname != null)
        ivPaperSizeCombo.setSelectedItem(pfname);
    }

    // The listener is added after the preselection, so setting the stored paper size does not run
    // adjustScalers before the other controls exist.
    ivPaperSizeCombo.addActionListener(ivScaleChecker);

    ivPaperSizeCombo.setBounds(FIELD_START, y, FIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivPaperSizeCombo);
    y += LINE_HEIGHT + ABSTAND;

    // -- Papierausrichtung

    lab = new JLabel(Babel.get("ORIENTATION"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);

    ivOrientationCombo = new JComboBox<>(CPPageFormat.getOrientations());

    if (pf != null)
    {
      int ori = pf.getOrientation();
      // Combo index i is taken to stand for PAGE_ORIENTATION_INTS[i]; getPrintablePageDim and
      // createFormat rely on the same pairing when reading the selection back.
      for (int i = 0; i < CPPageFormat.PAGE_ORIENTATION_INTS.length; i++)
      {
        if (CPPageFormat.PAGE_ORIENTATION_INTS[i] == ori)
          ivOrientationCombo.setSelectedIndex(i);
      }
    }
    ivOrientationCombo.addActionListener(ivScaleChecker);
    ivOrientationCombo.setBounds(FIELD_START, y, FIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivOrientationCombo);
    y += LINE_HEIGHT + ABSTAND;

    // -- Raender

    lab = new JLabel(Babel.get("RAND"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);

    lab = new JLabel(Babel.get("OBEN"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, LINE_HEIGHT);
    getContentPane().add(lab);

    // Text is set before the focus listener is attached, and the field shows the stored margin
    // rounded to one decimal.
    ivTopMarginField.setText(getNormalText(oben));
    ivTopMarginField.addFocusListener(ivScaleChecker2);

    ivTopMarginField.setBounds(FIELD_START + ABSTAND + LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivTopMarginField);

    lab = new JLabel("mm");
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START + ABSTAND + ABSTAND + LABEL_WIDTH_2 + DOUBLEFIELD_WIDTH, y, MM_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);
    y += LINE_HEIGHT + ABSTAND;

    lab = new JLabel(Babel.get("LINKS"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, LINE_HEIGHT);
    getContentPane().add(lab);

    ivLeftMarginField.setText(getNormalText(links));
    ivLeftMarginField.addFocusListener(ivScaleChecker2);
    
    ivLeftMarginField.setBounds(FIELD_START + ABSTAND + LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivLeftMarginField);

    lab = new JLabel("mm");
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START + ABSTAND + ABSTAND + LABEL_WIDTH_2 + DOUBLEFIELD_WIDTH, y, MM_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);
    y += LINE_HEIGHT + ABSTAND;

    lab = new JLabel(Babel.get("RECHTS"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, LINE_HEIGHT);
    getContentPane().add(lab);

    ivRightMarginField.setText(getNormalText(rechts));
    ivRightMarginField.addFocusListener(ivScaleChecker2);
    
    ivRightMarginField.setBounds(FIELD_START + ABSTAND + LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivRightMarginField);

    lab = new JLabel("mm");
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START + ABSTAND + ABSTAND + LABEL_WIDTH_2 + DOUBLEFIELD_WIDTH, y, MM_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);
    y += LINE_HEIGHT + ABSTAND;

    lab = new JLabel(Babel.get("UNTEN"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, LINE_HEIGHT);
    getContentPane().add(lab);

    ivBottomMarginField.setText(getNormalText(unten));
    ivBottomMarginField.addFocusListener(ivScaleChecker2);
    
    ivBottomMarginField.setBounds(FIELD_START + ABSTAND + LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivBottomMarginField);

    lab = new JLabel("mm");
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(FIELD_START + ABSTAND + ABSTAND + LABEL_WIDTH_2 + DOUBLEFIELD_WIDTH, y, MM_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);
    y += LINE_HEIGHT + ABSTAND;

    //- mit Header?
    
    if (pf != null)
      ivWithHeaderBox.setSelected(pf.ivWithHeader);

    ivWithHeaderBox.setOpaque(false);
    ivWithHeaderBox.setBounds(FIELD_START, y, FIELD_WIDTH, LINE_HEIGHT);
    ivWithHeaderBox.addActionListener(ivScaleChecker);
    getContentPane().add(ivWithHeaderBox);
    y += LINE_HEIGHT + ABSTAND;

    //- mit Footer?

    if (pf != null)
      ivWithFooterBox.setSelected(pf.ivWithFooter);

    ivWithFooterBox.setOpaque(false);
    ivWithFooterBox.setBounds(FIELD_START, y, FIELD_WIDTH, LINE_HEIGHT);
    ivWithFooterBox.addActionListener(ivScaleChecker);
    getContentPane().add(ivWithFooterBox);

    y += LINE_HEIGHT + ABSTAND;
    //- Scaler?

    lab = new JLabel(Babel.get("TILING"));
    lab.setFont(FontManager.getFont("SSB11"));
    lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, LINE_HEIGHT);
    getContentPane().add(lab);

    // The box is left empty here and filled by the adjustScalers call after all controls exist.
    ivScalerBox.setBounds(FIELD_START, y, FIELD_WIDTH, LINE_HEIGHT);
    getContentPane().add(ivScalerBox);

    y += LINE_HEIGHT + ABSTAND;
    y += LINE_HEIGHT;

    // -- Buttons

    int lbw = (INNER_BREITE - UIDef.INNER_RAND) / 2;
    int rbw = INNER_BREITE - UIDef.INNER_RAND - lbw;
    int x = UIDef.RAND;

    MGButton but = MGButton.getRequesterButton(Babel.get("PREVIEW"));
    but.setActionCommand("PREV");
    but.addActionListener(this);

    but.setBounds(x, y, lbw, BUTTON_HEIGHT);
    getContentPane().add(but);
    x += lbw + UIDef.INNER_RAND;

    but = MGButton.getRequesterButton(Babel.get("PRINT"));
    but.setActionCommand("PRINT");
    but.addActionListener(this);

    but.setBounds(x, y, rbw, BUTTON_HEIGHT);
    getContentPane().add(but);
    x += rbw + UIDef.INNER_RAND;

    y += BUTTON_HEIGHT + UIDef.RAND;

    // Runs only now, because the page size depends on every control above.
    adjustScalers();

    // JComboBox selects this only if it equals an entry of the list just built; otherwise the
    // nearest-scale or first entry stays selected.
    if (pf != null)
      ivScalerBox.setSelectedItem(pf.ivScaler);

    // By this point y has grown back to the height precomputed for the layout.
    WindowUtils.bringUpCenteredDialog(this, BREITE, y, true);
  }

  /**
   * The list comes from the current printable area and is empty when that area cannot be computed.
   * The new selection is the scaler whose scale is closest to the old one; for example, an old 0.8
   * against 0.75 and 1.0 gives differences 0.05 and 0.2, so 0.75 wins. The strict < means the
   * first of equally close entries is kept.
   */
  final void adjustScalers()
  {
    Vector v = new Vector();

    Dimension pageDim = getPrintablePageDim();

    if (pageDim != null)
      v = CageCardPrinterScaler.getScalers(ivCardDim, pageDim, ivCards);

    CageCardPrinterScaler sclToSelect = null;

    // The old selection is read before setModel replaces the list and discards it.
    CageCardPrinterScaler scaler = (CageCardPrinterScaler) ivScalerBox.getSelectedItem();
    if (scaler != null)
    {
      double scaleVorher = scaler.ivScale;

      double diff = Double.MAX_VALUE;
      Iterator iter = v.iterator();
      while (iter.hasNext())
      {
        CageCardPrinterScaler scl = (CageCardPrinterScaler) iter.next();
        double tdiff = Math.abs(scaleVorher - scl.ivScale);

        if (tdiff < diff)
        {
          diff = tdiff;
          sclToSelect = scl;
        }
      }
    }

    // With no close match, a new DefaultComboBoxModel selects its first element when the vector is
    // not empty.
    ivScalerBox.setModel(new DefaultComboBoxModel<Object>(v));
    ivScalerBox.repaint();

    if (sclToSelect != null)
      ivScalerBox.setSelectedItem(sclToSelect);
  }

  /**
   * liefert die Dimension der Flaeche minus Kopf und Fuss-Bereich.
   */
  private Dimension getPrintablePageDim()
  {
    try
    {
      // Margins are converted from millimetres to points before the base format computes the
      // imageable area; any exception, for example an index of -1 when no combo entry is selected,
      // makes the method return null.
      CPPageFormat cpf = new CPPageFormat(Papierformat.NAMES[ivPaperSizeCombo.getSelectedIndex()],
          CPPageFormat.PAGE_ORIENTATION_INTS[ivOrientationCombo.getSelectedIndex()],
          ivLeftMarginField.getDouble(0.0) * 2.834645669291339, 
          ivTopMarginField.getDouble(0.0) * 2.834645669291339, 
          ivRightMarginField.getDouble(0.0) * 2.834645669291339, 
          ivBottomMarginField.getDouble(0.0) * 2.834645669291339);
      // The imageable size is truncated to whole points for the scaler computation.
      Dimension d = new Dimension((int) cpf.getImageableWidth(), (int) cpf.getImageableHeight());

      // 34 points are reserved for the header and 34 for the footer; an imageable height of 785
      // leaves 717 when both are checked.
      if (ivWithHeaderBox.isSelected())
        d.height -= 34;

      if (ivWithFooterBox.isSelected())
        d.height -= 34;

      return d;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Uses the same millimetre-to-points conversion as getPrintablePageDim; the scaler is null when
   * the list is empty.
   */
  private CCVPageFormat createFormat()
  {
    return new CCVPageFormat(Papierformat.NAMES[ivPaperSizeCombo.getSelectedIndex()],
        CPPageFormat.PAGE_ORIENTATION_INTS[ivOrientationCombo.getSelectedIndex()],
        ivLeftMarginField.getDouble(0.0) * 2.834645669291339, ivTopMarginField.getDouble(0.0) * 2.834645669291339, 
        ivRightMarginField.getDouble(0.0) * 2.834645669291339, ivBottomMarginField.getDouble(0.0) * 2.834645669291339, 
        (CageCardPrinterScaler) ivScalerBox.getSelectedItem(), 
        ivWithHeaderBox.isSelected(), ivWithFooterBox.isSelected());
  }

  public void actionPerformed(ActionEvent e)
  {
    // Only PREV and PRINT act; any other command is ignored.
    String comm = e.getActionCommand();

    if (comm.equals("PREV") || comm.equals("PRINT"))
    {
      // Refreshes the scalers first, because a margin edited in a field that still has focus has
      // not fired focusLost yet.
      adjustScalers();

      StringBuffer msb = new StringBuffer();

      // The page header reads: program name, the rack cage cards label, rack info / side info, and
      // the printer name.
      msb.append(InstallationType.getNormalProgramName());
      msb.append(" ");
      msb.append(Babel.get("RACK_CAGE_CARDS"));
      msb.append("  - ");
      msb.append(ivRackCageCardComponent.getRackInfo());
      msb.append(" / ");
      msb.append(ivRackCageCardComponent.getSideInfo());
      msb.append(" - ");
      msb.append(ivRackCageCardComponent.getPrinterName());
      
      String header = msb.toString();
      
      // Saved before printing, so the next dialog opens with these values even if the preview or
      // print fails.
      cvLastSelectedPageFormat = createFormat();
      DefaultManager.saveLastUsedObject(cvLastSelectedPageFormat);
      
      CageCardViewPrinter ccvp = new CageCardViewPrinter(
          ivRackCageCardComponent.getCagesByRaster(), ivRackCageCardComponent.getRackDimension(),
          cvLastSelectedPageFormat, ivRackCageCardComponent.getPrinterName(), header);
      
      // The modal dialog is closed before the preview or print starts.
      dispose();
      
      if (comm.equals("PREV"))
        ccvp.previewIt();
      else
        ccvp.printIt();
    }
  }

}
