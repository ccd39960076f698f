/*
 * Concrete mail table for mails the current user received, with sender as the default secondary
 * sort column. klaereAlarm checks the loaded mails for ones not seen before. It raises at most one
 * new-mail alarm per pass, and clears the alarm when a pass finds no new unread mail. Mail IDs it
 * has seen stay in ivKnownMailIDs across calls.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Iterator;

import mausoleum.inspector.Inspector;
import mausoleum.mail.Mail;
import mausoleum.main.DefaultManager;
import mausoleum.tables.MausoleumTableModel;

/**
 * Models a table for received {@link Mail Mails}.
 */
public class MTMailReceived extends MTMail {
    /**
     * IDs of mails klaereAlarm has already looked at. Entries are added and never removed here, so
     * each mail can trigger the alarm at most once.
     */
    private final HashSet ivKnownMailIDs = new HashSet();

    /** @return MTMailReceived */
    public MausoleumTableModel getDefaultModel() {
        return new MTMailReceived();
    }

    public String getDisplayName() {
        return Babel.get("TDN_MAIL_RECEIVED");
    }

    public String[] getDefaultColumnNames() {
        return new String[] { STR_SENDER, STR_SUBJ, STR_DATE, STR_ATTACH };
    }

    public String getDefaultSortColumn() {
        return STR_SENDER;
    }

    public boolean checkReceiver() {
        return true;
    }

    @Override
    public void klaereAlarm() {
        boolean needAlarm = false;
        // Every unseen mail is recorded as known, even after an alarm has been raised in this
        // pass.
        for (Iterator iter = ivObjects.iterator(); iter.hasNext();) {
            Mail mail = (Mail) iter.next();

            Long key = (Long) mail.get("IDO_ID");
            if (ivKnownMailIDs.contains(key)) {
                continue;
            }

            ivKnownMailIDs.add(key);
            // Only the first new, alive and visible, unread mail in a pass raises the optical
            // and/or acoustic alert; needAlarm blocks the rest.
            if (!needAlarm && mail.isAliveAndVisible()) {
                if (!mail.getBoolean("MAI_READ", false)) {
                    if (DefaultManager.cvOpticalMailAlert) {
                        Inspector.addAlarm(Babel.get("MAIL"), Babel.get("NEW_MAIL_ARRIVED"), 1);
                    }

                    if (DefaultManager.cvAcousticalMailAlert) {
                        Toolkit.getDefaultToolkit().beep();
                    }

                    needAlarm = true;
                }
            }
        }

        // Example: the first pass finds new unread mail 5 and raises the alarm. The next pass
        // finds no new IDs, so needAlarm stays false and the alarm is removed, even if mail 5 is
        // still unread.
        if (!needAlarm) {
            Inspector.removeAlarm(Babel.get("MAIL"), Babel.get("NEW_MAIL_ARRIVED"));
        }
    }
}
