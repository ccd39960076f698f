/*
 * Shows a modal dialog for creating or editing one search criterion. editSearcher constructs the
 * dialog, and the constructor does not return until the dialog closes. The field is then read to
 * get the searcher accepted with OK, or null after cancel or close. Layout is absolute: the
 * selection pane on top and two buttons centered beneath it.
 */
package mausoleum.search.profisearch.display;

import de.mellerel.netobjects.util.Babel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.WindowUtils;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.ui.UIDef;

public class SDSearcherEditDialog extends JDialog {
    private static final long serialVersionUID = 1155L;
    /**
     * Shared by every instance; each construction empties and reuses it.
     */
    private static RequesterPane cvPane = new RequesterPane(null);
    private final SDSelectPane ivPane = new SDSelectPane();
    private SDSearcher ivSelectedSearcher = null;

    public static SDSearcher editSearcher(SDSearcher orig, JFrame sender) {
        SDSearcherEditDialog sed = new SDSearcherEditDialog(orig, sender);
        // Read only after the constructor returns, which depends on the dialog being modal and
        // shown inside the constructor.
        return sed.ivSelectedSearcher;
    }

    private SDSearcherEditDialog(SDSearcher orig, JFrame sender) {
        super(sender, true);
        setTitle(Babel.get("FST_EDIT_CRIT"));
        setResizable(false);
        cvPane.removeAll();
        setContentPane(cvPane);
        Dimension d = ivPane.getPreferredSize();
        int x = UIDef.RAND;
        int y = UIDef.RAND;
        ivPane.setOpaque(false);
        ivPane.setBounds(x, y, d.width, d.height);
        getContentPane().add(ivPane);
        y += d.height + UIDef.INNER_RAND;
        int bw = UIDef.getScaled(80);
        int gbw = 2 * bw + UIDef.INNER_RAND;
        // With a pane 300 wide, bw 80 and INNER_RAND 10, gbw is 170 and rest is 65, which centers
        // the two buttons.
        int rest = (d.width - gbw) / 2;
        x = UIDef.RAND + rest;
        MGButton okBut = new MGButton(Babel.get("OK"));
        okBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SDSearcher sd = ivPane.getSearcher();
                // An incomplete or missing searcher is ignored and the dialog stays open.
                if (sd != null && sd.isFullyDefined()) {
                    ivSelectedSearcher = sd;
                    setVisible(false);
                }
            }
        });
        okBut.setBounds(x, y, bw, UIDef.BUT_HEIGHT);
        getContentPane().add(okBut);
        x += bw + UIDef.INNER_RAND;
        MGButton abbruchBut = new MGButton(Babel.get("CANCEL"));
        abbruchBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ivSelectedSearcher = null;
                setVisible(false);
            }
        });
        abbruchBut.setBounds(x, y, bw, UIDef.BUT_HEIGHT);
        getContentPane().add(abbruchBut);
        // Loaded after the layout; a null orig means a new criterion starting from the pane's
        // defaults.
        if (orig != null) {
            ivPane.setSearcher(orig);
        }
        // Grows the pane size by both margins, the gap and the button row to get the window size.
        d.width += 2 * UIDef.RAND;
        d.height += 2 * UIDef.RAND + UIDef.INNER_RAND + UIDef.BUT_HEIGHT;
        WindowUtils.bringUpCenteredDialog(this, d.width, d.height, true);
    }
}
