/*
 * Abstract table model for mail objects. It declares the column keys, says which columns can be
 * sorted and filtered, and maps columns to the mail fields used for plain sorting.
 * writeTheCodedElement fills one cell, picking the font from the read flag and the text from the
 * column. filterObject keeps a mail only if the current user owns it and is its receiver or its
 * sender; each subclass picks which one through checkReceiver. sortDefault orders rows by date
 * first and then by the subclass's default column.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.mail.Mail;
import mausoleum.mail.MailManager;
import mausoleum.tables.MausoleumTableModel;

/**
 * Models a table for {@link Mail Mails}.
 */
public abstract class MTMail extends MausoleumTableModel {
    /**
     * Column keys. writeTheCodedElement compares the header against them with equals, and they are
     * also the keys of PLAIN_SORTINGS and TT_DICT.
     */
    protected static final String STR_SENDER = "SENDER";

    protected static final String STR_RECIP = "RECIPIENT";

    protected static final String STR_SUBJ = "SUBJECT";

    protected static final String STR_DATE = "DATE";

    protected static final String STR_ATTACH = "ATTACHMENT";

    /**
     * Alternating pairs: a column key followed by the key of its tooltip text.
     */
    private static final String[] TT_DICT = { STR_SENDER, "MTMA_TT_SENDER",
            STR_RECIP, "MTMA_TT_RECIPIENT", STR_SUBJ, "MTMA_TT_SUBJECT",
            STR_DATE, "MTMA_TT_DATE", STR_ATTACH, "MTMA_TT_ATTACHMENT" };

    private static final String[] POSSIBLES = { STR_SENDER, STR_RECIP,
            STR_SUBJ, STR_DATE, STR_ATTACH };

    private static final String[] SORTABLES = { STR_SENDER, STR_RECIP, STR_SUBJ,
            STR_DATE, STR_ATTACH };

    private static final String[] EDITABLES = {};

    private static final String[] COLORABLES = {};

    /**
     * Only sender, recipient and subject can be filtered; date and attachment columns cannot.
     */
    private static final String[] FILTERABLES = { STR_SENDER, STR_RECIP,
            STR_SUBJ };

    /**
     * Built from the general sortings, so the mail fields added below are extra entries on top of
     * the shared defaults.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(
            GENERAL_PLAIN_SORTINGS);

    static {
        PLAIN_SORTINGS.put(STR_SENDER, "MAI_SENDER");
        PLAIN_SORTINGS.put(STR_RECIP, "MAI_RECEIVER");
        PLAIN_SORTINGS.put(STR_SUBJ, "MAI_SUBJECT");
        PLAIN_SORTINGS.put(STR_ATTACH, "MAI_ATTINFO");
        // The date column sorts on IDO_START_DATE, the same field writeTheCodedElement shows in
        // the date cell.
        PLAIN_SORTINGS.put(STR_DATE, "IDO_START_DATE");
    }

    public int getTableType() {
        return 7;
    }

    public ActionListener getActionListenerForColumn(String colName) {
        return null;
    }

    public int[] getConsumertypes() {
        return new int[] { 11 };
    }

    public String[] getSortableColumns() {
        return SORTABLES;
    }

    public String[] getPossibleColumns() {
        return POSSIBLES;
    }

    public String[] getEditableColumns() {
        return EDITABLES;
    }

    public String[] getFilterableCols() {
        return FILTERABLES;
    }

    public HashMap getPlainSortings() {
        return PLAIN_SORTINGS;
    }

    public String[] getColorableColumns() {
        return COLORABLES;
    }

    public String[] getDefaultColorableColumns() {
        return new String[0];
    }

    public int[] getWidths() {
        // Four widths, as many as the four default columns each subclass returns.
        return new int[] { 130, 100, 150, 150 };
    }

    public String[] getTooltipDict() {
        return TT_DICT;
    }

    /**
     * Filled on the first call to getServedClass and reused after that.
     */
    static Class servedClassCache = null;

    public Class getServedClass() {
        if (servedClassCache == null) {
            try {
                servedClassCache = Class.forName("mausoleum.mail.Mail");
            } catch (ClassNotFoundException cnfe) {
                // Turns the checked exception into an Error, so callers of getServedClass need not
                // handle it.
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }

        return servedClassCache;
    }

    public ObjectManager getManager() {
        return MailManager.cvInstance;
    }

    /**
     * Ein Objekt in ein codiertes Label schreiben (koennen Buttons, Texte oder
     * sonstwas sein) in die Zelle einschreiben.
     */
    public void writeTheCodedElement(MausoleumTableLabel mtl, Object objectFromTablePos, String colHeader, boolean isForFilterSplit) {
        // Assumes every row object is a Mail; any other object throws ClassCastException here.
        Mail s = (Mail) objectFromTablePos;

        // A mail whose MAI_READ flag is missing counts as unread. Unread mails get the font
        // variant for true, read mails the one for false.
        if (s.getBoolean("MAI_READ", false)) {
            mtl.setFont(FontManager.getTableFont(false, ivUseDefaultFontSize, ivZoom));
        } else {
            mtl.setFont(FontManager.getTableFont(true, ivUseDefaultFontSize, ivZoom));
        }

        if (colHeader.equals(STR_SENDER)) {
            mtl.setText(s.getCLLWSenderString());
        } else if (colHeader.equals(STR_RECIP)) {
            mtl.setText(s.getCLLWReceiverString());
        } else if (colHeader.equals(STR_SUBJ)) {
            mtl.setText(s.getString("MAI_SUBJECT"));
        } else if (colHeader.equals(STR_DATE)) {
            Date d = (Date) s.get("IDO_START_DATE");
            // With no start date the label text is not set by this branch.
            if (d != null) {
                mtl.setText(DatumFormat.getDateTimeString(d.getTime()));
            }
        } else if (colHeader.equals(STR_ATTACH)) {
            String rein = "";
            String attinfo = s.getString("MAI_ATTINFO", null);
            // Both a real null and the literal text "null" give an empty cell. Otherwise
            // underscores become spaces, so "report_v2.pdf" shows as "report v2.pdf".
            if (attinfo != null && !attinfo.equals("null")) {
                // replace "_" with " "
                rein = StringHelper.gSub(attinfo, "_", " ");
            }
            mtl.setText(rein);
        } else {
            // Every column not handled above falls through to the shared base rendering.
            super.writeGeneralElement(mtl, objectFromTablePos, colHeader, isForFilterSplit);
        }
    }

    /**
     * Leaves mses unchanged for every column.
     */
    public void fillSortVector(Vector mses, String column, int pos) {
        // do nothing
    }

    @Override
    public void sortDefault() {
        // Two sort keys: date first, then the subclass's default column. Each flag in zs belongs
        // to the key at the same index.
        String[] ss = { STR_DATE, getDefaultSortColumn() };
        boolean[] zs = new boolean[] { true, false };
        sortItDirect(ss, zs);
    }

    /**
     * Filtert nur die Objekte heraus, die dem User gehoeren.
     */
    public boolean filterObject(Object obj) {
        // In a pseudo guru session, and for any non-Mail object, the result is always false.
        if (UserManager.isPseudoGuruSession() || !(obj instanceof Mail)) {
            return false;
        }

        User user = UserManager.getUser();
        Mail m = (Mail) obj;

        // The current user must own the mail. The received table also needs the user as a
        // receiver, and the sent table needs the user as the sender.
        if (m.isItOwner(user) && (checkReceiver() ? m.isItReceiver(user) : m.isItSender(user))) {
            return true;
        }

        return false;
    }

    /**
     * true, if the mails received by the user are shown, false for the mails
     * sent by the user.
     */
    public abstract boolean checkReceiver();
}
