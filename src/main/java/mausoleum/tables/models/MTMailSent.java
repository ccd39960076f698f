/*
 * Concrete mail table for mails the current user sent. It shows the recipient column in place of
 * the sender column and uses it as the secondary sort key.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.tables.MausoleumTableModel;

/**
 * Models a table for sent mails.
 */
public class MTMailSent extends MTMail {
    /** @return MTMailSent */
    public MausoleumTableModel getDefaultModel() {
        return new MTMailSent();
    }

    public String getDisplayName() {
        return Babel.get("TDN_MAIL_SENT");
    }

    public String[] getDefaultColumnNames() {
        return new String[] { STR_RECIP, STR_SUBJ, STR_DATE, STR_ATTACH };
    }

    public String getDefaultSortColumn() {
        return STR_RECIP;
    }

    public boolean checkReceiver() {
        return false;
    }
}
