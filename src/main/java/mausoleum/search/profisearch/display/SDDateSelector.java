/*
 * Provides a date field made of a text field and a ... button that opens a picker. The value is
 * stored as a day count since the epoch, with Integer.MIN_VALUE meaning unset. setTimestamp also
 * keeps the milliseconds past that day's start in ivTageRest, so getTimeStamp can return the full
 * timestamp. The picker is SearchDateDialog when variables are allowed and CalendarRequester
 * otherwise, bounded on one side by today.
 */
package mausoleum.search.profisearch.display;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.ui.UIDef;

public class SDDateSelector extends JPanel {
    private static final long serialVersionUID = 11515L;
    private static final int BUT_WIDTH = UIDef.getScaled(20);
    private KomfortTextField ivTextField = new KomfortTextField();
    private MGButton ivSelectButton = new MGButton("...");
    /**
     * Integer.MIN_VALUE is the sentinel for no date and shows as empty text.
     */
    private int ivDatum = Integer.MIN_VALUE;
    private final boolean ivMitVariablen;
    private final boolean ivInDieZukunft;
    /**
     * Milliseconds past the start of ivDatum's day; only setTimestamp writes it, so setDatum keeps
     * any earlier remainder.
     */
    private long ivTageRest = 0L;

    public SDDateSelector(boolean mitVariablen, boolean inDieZukunft) {
        ivMitVariablen = mitVariablen;
        ivInDieZukunft = inDieZukunft;
        setLayout(new SimpleLayoutManager() {
            @Override
            public void layoutContainer(Container container) {
                Dimension d = container.getSize();
                // If BUT_WIDTH were 20 and the panel 120 wide, the text field would span 0 to 100
                // and the button 100 to 120.
                int lw = d.width - BUT_WIDTH;
                ivTextField.setBounds(0, 0, lw, d.height);
                ivSelectButton.setBounds(lw, 0, BUT_WIDTH, d.height);
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(UIDef.getScaled(100), UIDef.LINE_HEIGHT);
            }
        });
        ivTextField.setBorder(MausoleumSearcher.FIELD_BORDER);
        ivTextField.setFont(FontManager.getFont("SSB11"));
        // Starts disabled, so until setEnabled(true) the value changes only through the picker.
        ivTextField.setEnabled(false);
        add("Center", ivTextField);
        ivSelectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                MyDate jetzt = MyDate.getMyDate(System.currentTimeMillis());
                // In future mode today is the minimum; otherwise it is the maximum.
                MyDate minimum = ivInDieZukunft ? jetzt : null;
                MyDate maximum = ivInDieZukunft ? null : jetzt;
                if (ivMitVariablen) {
                    int datum = SearchDateDialog.getDate(null, minimum, maximum);
                    // SearchDateDialog returns Integer.MIN_VALUE on cancel, which leaves the
                    // current date as it was.
                    if (datum != Integer.MIN_VALUE)
                        setDatum(datum);
                } else {
                    Date date = CalendarRequester.getDate(null, minimum, maximum);
                    if (date != null) {
                        // Millis divided by a day's length give the day count, for example
                        // 1,641,600,000,000 / 86,400,000 = 19,000.
                        setDatum((int) (date.getTime() / 86400000L));
                    }
                }
            }
        });
        add("East", ivSelectButton);
    }

    public void setDatum(int datum) {
        ivDatum = datum;
        // The sentinel clears the text; other values are shown padded with one space on each side.
        if (datum == Integer.MIN_VALUE)
            ivTextField.setText("");
        else
            ivTextField.setText(new StringBuffer(" ").append(DatumFormat.getJustDateString(ivDatum)).append(" ").toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        ivTextField.setEnabled(enabled);
        ivSelectButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setTimestamp(long datum) {
        if (datum == Long.MIN_VALUE) {
            ivDatum = Integer.MIN_VALUE;
            ivTageRest = 0L;
            ivTextField.setText("");
        } else {
            // For 19,000 days plus 3,600,000 ms, ivDatum becomes 19000 and ivTageRest 3600000, and
            // getTimeStamp rebuilds the same long.
            ivDatum = (int) (datum / 86400000L);
            ivTageRest = datum - (long) ivDatum * 86400000L;
            ivTextField.setText(new StringBuffer(" ").append(DatumFormat.getJustDateString(ivDatum)).append(" ").toString());
        }
    }

    public long getTimeStamp() {
        if (ivDatum == Integer.MIN_VALUE)
            return Long.MIN_VALUE;
        // Widening to long before the multiply is required because 19000 * 86400000 exceeds the
        // int range.
        return (long) ivDatum * 86400000L + ivTageRest;
    }

    public int getDatum() {
        return ivDatum;
    }

    public JTextField getTextField() {
        return ivTextField;
    }
}
