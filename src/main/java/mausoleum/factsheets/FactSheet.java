package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.factsheets.groupreport.GroupInfoCollector;
import mausoleum.factsheets.groupreport.GroupQuotaReport;
import mausoleum.factsheets.service.ServiceInfoCollector;
import mausoleum.factsheets.service.ServiceLineCollector;
import mausoleum.factsheets.sessionreports.SessionReport;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.FontManagerUS;
import mausoleum.helper.Zeile;
import mausoleum.inspector.DocumentsTable;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.TierSchutzReportD1FS;
import mausoleum.visit.Visit;

/**
 * Abstract base class for displaying the contents of objects as print
 * elements. The layout helpers are implemented here; subclasses only
 * implement <code>addPrintElements</code> for their type of object.
 */
public abstract class FactSheet
{
    private static final boolean USE_IT = true;
    /**
     * Key in the selection <code>HashMap</code> under which a special
     * header text is passed.
     */
    public static final String SONDER_VORSPANN_TAG   = "SONDER_VORSPANN";

    /**
     * Font to be used for a header with the font size 14 in font style bold.
     */
    public static final Font   SUPER_HEADER_FONT     = FontManagerUS.SSB14;
    /**
     * Font to be used for a header with the font size 11 in font style bold.
     */
    public static final Font   HEADER_FONT    = FontManagerUS.SSB11;
    /**
     * Font to be used for a standard text field with font size 10 in font
     * style plain.
     */
    public static final Font   STANDARD_FONT  = FontManagerUS.SSP10;
    /**
     * Font to be used for a standard bold ext field with font size 10 in
     * font style bold.
     */
    public static final Font   FETT_FONT      = FontManagerUS.SSB10;
    /**
     * Font to be used for a smaller standard bold ext field with font size 9
     * in font style bold.
     */
    public static final Font   FETT_FONT_KLEIN = FontManagerUS.SSB09;
    /**
     * Font to be used for texts smaller than the standard font, namely with
     * font size 9 in font style plain.
     */
    public static final Font   FONT_KLEIN     = FontManagerUS.SSP9;
    /**
     * Font to be used for texts smaller even than the small font, namely
     * with font size 8 in font style plain.
     */
    public static final Font   FONT_WINZIG     = FontManagerUS.SSP8;
    /**
     * Font to be used to create a table's tab header text field, namely a
     * 11 point text in font style plain.
     */
    public static final Font   TABHEADER_FONT = FontManagerUS.SSP11;
    /**
     * Font to be used to create small page header text fields, namely a
     * 9 point text in font style plain.
     */
    public static final Font   PAGE_HEADER_FONT  = FontManagerUS.SSP9;


    /**
     * Light grey background of the super header bar.
     */
    private static final Color SUPER_COLOR    = new Color(220, 220, 220);
    /**
     * Constant to define the space between blocks in a printversion rendered
     * by this class.
     */
    public static final int INTER_BLOCK_SPACE = 15;
    /**
     * Constant to define the space between cells in a printversion rendered
     * by this class.
     */
    public static final int INTER_CELL_SPACE = 5;


    /**
     * Maps a class name to its shared fact sheet. It is filled only in the static block below.
     */
    private static final HashMap FACTSHEETS = new HashMap();

    static Class mouseClassCache;
    static Class cageClassCache;
    static Class locusClassCache;
    static Class lineClassCache;
    static Class strainClassCache;
    static Class userClassCache;
    static Class rackClassCache;
    static Class experimentClassCache;
    static Class sessionClassCache;
    static Class roomClassCache;
    static Class sessionInfoHolerClassCache;
    static Class licenseClassCache;
    static Class groupInfoCollectorClassCache;
    static Class serviceInfoCollectorClassCache;
    static Class wurfChoiceClassCache;
    static Class sessionReportClassCache;
    static Class factSheetCopyClassCache;
    static Class serviceLineCollectorClassCache;
    static Class armisWeekReportClassCache;
    static Class gqInfoLineVectorClassCache;
    static Class matingPerformanceCollectorClassCache;
    static Class trafficReportClassCache;
    static Class lineLicenseUsageSammlerClassCache;
    static Class lineEvaluationSammlerD1ClassCache;
    static Class tsD1RepClassCache;

    // registers a fact sheet for each supported class name
    static
    {
        Class cachedClass;

        cachedClass = mouseClassCache;
        // The cache fields are still null during static initialisation, so each class is loaded by
        // name here.
        if (cachedClass == null)
        {
            try {
                cachedClass = mouseClassCache = Class.forName("mausoleum.mouse.Mouse");
            } catch (ClassNotFoundException exc) {
                // A class that cannot be found turns into a NoClassDefFoundError. That makes
                // initialisation of FactSheet itself fail, so no fact sheet is available at all.
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        // Map keys come from Class.getName(), so nested classes are registered with '$' in the
        // name. This matches what getClass().getName() returns in fillElements.
        FACTSHEETS.put(cachedClass.getName(), new FactSheetMouse());

        cachedClass = cageClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = cageClassCache = Class.forName("mausoleum.cage.Cage");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetCage());

        cachedClass = locusClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = locusClassCache = Class.forName("mausoleum.locus.Locus");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLocus());

        cachedClass = lineClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = lineClassCache = Class.forName("mausoleum.line.Line");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLine());

        cachedClass = strainClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = strainClassCache = Class.forName("mausoleum.strain.Strain");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetStrain());

        cachedClass = userClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = userClassCache = Class.forName("de.mellerel.netobjects.user.User");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetUser());

        cachedClass = rackClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = rackClassCache = Class.forName("mausoleum.rack.Rack");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetRack());

        cachedClass = experimentClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = experimentClassCache = Class.forName("mausoleum.experiment.Experiment");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetExperiment());

        cachedClass = sessionClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = sessionClassCache = Class.forName("de.mellerel.netobjects.session.Session");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetSession());

        cachedClass = roomClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = roomClassCache = Class.forName("mausoleum.room.Room");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetRoom());

        cachedClass = sessionInfoHolerClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = sessionInfoHolerClassCache = Class.forName("mausoleum.factsheets.SessionInfoHoler");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetSessionInfo());

        cachedClass = licenseClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = licenseClassCache = Class.forName("mausoleum.license.License");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLicense());

        cachedClass = groupInfoCollectorClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = groupInfoCollectorClassCache = Class.forName("mausoleum.factsheets.groupreport.GroupInfoCollector");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetGroup());

        cachedClass = serviceInfoCollectorClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = serviceInfoCollectorClassCache = Class.forName("mausoleum.factsheets.service.ServiceInfoCollector");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetServiceInfo());

        cachedClass = wurfChoiceClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = wurfChoiceClassCache = Class.forName("mausoleum.factsheets.FactSheetWurf$WurfChoice");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetWurf());


        cachedClass = sessionReportClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = sessionReportClassCache = Class.forName("mausoleum.factsheets.sessionreports.SessionReport");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetSessionReport());

        cachedClass = factSheetCopyClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = factSheetCopyClassCache = Class.forName("mausoleum.factsheets.FactSheetCopy");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetFactSheetCopy());

        cachedClass = serviceLineCollectorClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = serviceLineCollectorClassCache = Class.forName("mausoleum.factsheets.service.ServiceLineCollector");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLineOverview());

        cachedClass = armisWeekReportClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = armisWeekReportClassCache = Class.forName("mausoleum.factsheets.armisreports.ArmisWeekReport");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetArmisWeekReport());

        cachedClass = gqInfoLineVectorClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = gqInfoLineVectorClassCache = Class.forName("mausoleum.factsheets.groupreport.GroupQuotaReport$GQInfoLineVector");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetQuotaReport());

        cachedClass = matingPerformanceCollectorClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = matingPerformanceCollectorClassCache = Class.forName("mausoleum.factsheets.MatingPerformanceCollector");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetMatingPerformanceReport());


        cachedClass = trafficReportClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = trafficReportClassCache = Class.forName("mausoleum.reports.TrafficReport");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetTrafficReport());


        cachedClass = lineLicenseUsageSammlerClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = lineLicenseUsageSammlerClassCache = Class.forName("mausoleum.reports.LineLicenseUsageReport$LineLicenseUsageReportSammler");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLineLicenseUsageReport());


        cachedClass = lineEvaluationSammlerD1ClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = lineEvaluationSammlerD1ClassCache = Class.forName("mausoleum.reports.LineEvaluationReportDeutschland1$LineEvaluationReportSammlerD1");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new FactSheetLineEvaluationReportD1());


        cachedClass = tsD1RepClassCache;
        if (cachedClass == null)
        {
            try {
                cachedClass = tsD1RepClassCache = Class.forName("mausoleum.mouse.tierschutz.TierSchutzReportD1Client$TSD1Rep");
            } catch (ClassNotFoundException exc) {
                throw new NoClassDefFoundError(exc.getMessage());
            }
        }

        FACTSHEETS.put(cachedClass.getName(), new TierSchutzReportD1FS());
    } // static

    /**
     * Generates the print elements into the <code>Vector</code> that represent
     * the objects given to the method. For lists of objects a record break
     * is inserted between the objects.
     *
     * @param gruppe Group the objects belong to. The value is given as a
     * <code>String</code>
     * @param liste The <code>Vector</code> contaiing the objects to be
     * representated in the <code>Vector</code>
     * @param resWide The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @param resultat The <code>Vector</code> to be filled with the graphical
     * representation.
     * @param kurzTitelSB The <code>StringBuffer</code> to be filled with titles
     * of the generated representations.
     * @param selection The <code>HashMap</code> holding the selections per class
     * name and an optional special header text.
     * @return The <code>int</code> value defining the target height of the
     * objects generated.
     */
    public static int fillElements(String gruppe, Vector liste, int resWide,
                                   Vector resultat, StringBuffer kurzTitelSB, HashMap selection)
    {
        int y = 0;
        String prefix = "Fact sheet";
        for (Iterator iter = liste.iterator() ; iter.hasNext() ; )
        {
            Object aktObj = iter.next();
            // Fact sheets are found by the exact runtime class name. An object of a subclass or of
            // an unregistered class gets no elements and no block spacing.
            FactSheet fs = (FactSheet)FACTSHEETS.get(aktObj.getClass().getName());
            if (aktObj instanceof IDObject)
            {
                IDObject ido = (IDObject)aktObj;
                // The group falls back to the value from the previous object. A group found for
                // one object therefore carries over to later objects that have none.
                gruppe = ido.getString("IDO_GROUP", gruppe);
            }
            else if (aktObj instanceof SessionInfoHoler)
            {
                // Once a SessionInfoHoler has been seen, the prefix stays "Session Info" for the
                // rest of the list and for the short title.
                prefix = "Session Info";
                SessionInfoHoler sih = (SessionInfoHoler)aktObj;
                if (sih.ivIDObject != null)
                {
                    gruppe = sih.ivIDObject.getString("IDO_GROUP", gruppe);
                }
            }
            else if (aktObj instanceof FactSheetWurf.WurfChoice)
            {
                gruppe = ((FactSheetWurf.WurfChoice)aktObj).ivWurf.ivGroup;
            }

            if (fs != null)
            {
                // Block spacing goes only between blocks, so the first block starts at y 0.
                if (y != 0)
                {
                    y += INTER_BLOCK_SPACE;
                }

                if (selection != null)
                {
                    y = fs.addPrintElements(gruppe, aktObj, y, resWide, resultat, (HashSet)selection.get(aktObj.getClass().getName()), (String)selection.get(SONDER_VORSPANN_TAG));
                }
                else
                {
                    y = fs.addPrintElements(gruppe, aktObj, y, resWide, resultat, null, null);
                }

                // The documents table of each object comes before its record break, so it stays
                // with its object. No record break follows the last object.
                y = createDocumentElements(aktObj, y, resWide, resultat);
                if (iter.hasNext())
                {
                    y = createRecordBreak(resultat, 0, y, false);
                }
            }
        }
        if (kurzTitelSB != null)
        {
            if (liste.size() == 1)
            {
                Object fobj = liste.firstElement();
                if (fobj instanceof GroupInfoCollector)
                {
                    // Known report types replace whatever is already in the buffer. Every other
                    // case appends to the existing content.
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    kurzTitelSB.append(Babel.get("FS_GROUP_HEADER"));
                }
                else if (fobj instanceof ServiceInfoCollector)
                {
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    kurzTitelSB.append(Babel.get("FS_SERV_SERVICE_REPORT"));
                }
                else if (fobj instanceof SessionReport)
                {
                    SessionReport report = (SessionReport)fobj;
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    // The report's own TITLE is passed through Babel. Without one, the text
                    // "<prefix> 1 object" is passed through Babel instead.
                    kurzTitelSB.append(Babel.get(report.getString("TITLE",  prefix + " 1 object")));
                }
                else if (fobj instanceof ServiceLineCollector)
                {
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    kurzTitelSB.append(Babel.get("FS_SERV_LINE_OVERVIEW"));
                }
                else if (fobj instanceof GroupQuotaReport.GQInfoLineVector)
                {
                    kurzTitelSB.setLength(0);
                    kurzTitelSB.append(Babel.get("QUOTA_REPORT"));
                }
                else
                {
                    kurzTitelSB.append(prefix).append(" 1 object");
                }
            }
            else if (liste.isEmpty())
            {
                // An empty list still produces a title, ending in " 0 objects".
                kurzTitelSB.append(prefix).append(" ").append(liste.size()).append(" objects");
            }
            else
            {
                Object fobj = liste.firstElement();
                if (fobj instanceof GroupInfoCollector)
                {
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    kurzTitelSB.append(Babel.get("FS_GROUP_HEADER"));
                }
                else if (fobj instanceof ServiceInfoCollector)
                {
                    kurzTitelSB.delete(0, kurzTitelSB.length());
                    kurzTitelSB.append(Babel.get("FS_SERV_SERVICE_REPORT"));
                }
                else if (fobj instanceof GroupQuotaReport.GQInfoLineVector)
                {
                    kurzTitelSB.setLength(0);
                    kurzTitelSB.append(Babel.get("QUOTA_REPORT"));
                }
                else
                {
                    kurzTitelSB.append(prefix).append(" ").append(liste.size()).append(" objects");
                }
            }
        }
        return y;
    }

    /**
     * Generates the standard start lines irrespective of the type of object.
     * The standard lines contain:
     * <ul>
     *   <li>Sysid
     *   <li>Start date and mode (if available)
     *   <li>Endv date and mode (if available)
     * </ul>
     * Additionaly the super-header the the data contianed in the parameters
     * afterTitle and sonderVorspann.
     *
     * @param object The <code>IDObject</code> to processed
     * @param afterTitle The <code>String</code> giving additonal information
     * to be added to the header line.
     * @param startY The <code>int</code> the value of the target's height
     * to start filling the target.
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param width The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @param yBeiAusgabeStart The <code>int[]</code> array receiving the
     * y position directly after the header.
     * @param sonderVorspann The <code>String</code> containing additional
     * data. Usually, this is a report title.
     * @return The <code>int</code> value defining the target height of the
     * objects generated.
     */
    public static int createStandardStartLines(IDObject object, String afterTitle, int startY, int rx, int width, Vector target, int[] yBeiAusgabeStart, String sonderVorspann)
    {
        int y = startY;
        String vorspann = sonderVorspann;
        // sonderVorspann replaces the default title. afterTitle is appended to either with one
        // space.
        if (vorspann == null)
        {
            vorspann = Babel.get("FS_BASICDATA");
        }
        if (afterTitle == null)
        {
            y = createSuperHeader(object, y, target, vorspann, width);
        }
        else
        {
            y = createSuperHeader(object, y, target, vorspann + " " + afterTitle, width);
        }

        // With a null object, only the header is added and yBeiAusgabeStart is left untouched.
        if (object != null)
        {
            if (yBeiAusgabeStart != null)
            {
                // Records the y right after the header, before the System-ID line.
                yBeiAusgabeStart[0] = y;
            }
            // System-ID
            y = addLongAttrLine(Babel.get("FS_SYSID"), object, "IDO_ID", rx, y,
                                target);
            // The start and end lines follow the System-ID directly.
            y = getStartEndLines(object, rx, y, target);

            if (object instanceof Session || !Privileges.hasPrivilege("SHOW_SESSIONS"))
            {
                y += 5;
            }
            else
            {
                y += 5;
            }
        }
        return y;
    }

    /**
     * Creates a header field containing the information String and its position
     * and width.
     *
     * @param object The <code>Object</code> to processed
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @param header The <code>String</code> containing the text to be placed
     * into the object.
     * @param width The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @return The previous y value adjusted incremented corresponding to the
     * vertical space needed for the header.
     */
    public static int createSuperHeader(Object     object,
                                        int        y,
                                        Vector     target,
                                        String     header,
                                        int        width)
    {
        Font f = SUPER_HEADER_FONT;
        // The height given here is only a first value. calcTextBoxDimension recomputes the box
        // with the 6 pixel margin set above.
        PrintElementFactSheet pen = PrintElementFactSheet.getFilledTextBox(0, y, width, f.getSize() + 10, header, f, SUPER_COLOR, Color.black, null);
        pen.ivMargin = 6;
        pen.calcTextBoxDimension();
        // The width is set after calcTextBoxDimension so the grey bar always spans the full width,
        // whatever the calculation produced.
        pen.ivWidth = width;
        // The bar links to the object it heads. object may be a non-IDObject report collector.
        pen.ivLink  = IDObjectMerker.getLink(object, null);
        target.addElement(pen);
        // A gap of 14 pixels below the bar separates it from the following lines.
        y += pen.ivHeight + 14;
        return y;
    }

    /**
     * Creates a header consisting of a text element and an underline, both
     * wrapped into a vector element, using the header font.
     *
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @param header The <code>String</code> containing the text to be placed
     * into the object.
     * @param width The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @return The previous y value incremented by the vertical space needed
     * for the header.
     */
    public static int createPEHeader(int y, Vector target, String header, int width)
    {
        return createPEHeader(y, target, header, width, HEADER_FONT);
    }

    /**
     * Creates a header consisting of a text element and an underline, both
     * wrapped into a vector element.
     *
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @param header The <code>String</code> containing the text to be placed
     * into the object.
     * @param width The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @param f The <code>Font</code> used for the header text.
     * @return The previous y value incremented by the vertical space needed
     * for the header.
     */
    public static int createPEHeader(int y, Vector target, String header, int width, Font f)
    {
        Vector v = new Vector(2);
        v.add(PrintElementFactSheet.getTextElement(0, y, header, f));
        // Example with HEADER_FONT (11 pt): the underline sits 17 pixels below y, and the method
        // returns y + 27.
        y += f.getSize() + 6;
        v.add(PrintElementFactSheet.getLineElement(0, y, width, y, Color.darkGray, 0.5f));
        y += 10;
        // Text and underline are added as one vector element, so they stay together on the page.
        target.addElement(PrintElementFactSheet.getVectorElement(v));

        return y;
    }

    /**
     * Adds a header and the wrapped content text, if the content is not
     * empty.
     *
     * @param header The <code>String</code> containing the header description.
     * @param content The <code>String</code> containing information to be written.
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param width The <code>int</code> the target's width defining the with
     * of the graphical representation.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @return The previous y value adjusted incremented corresponding to the
     * vertical space needed for the <code>TextPrintElements</code> containing the
     * data).
     */
    public static int addLongStringSector(String header, String content, int y, int width, Vector target)
    {
        if (content != null)
        {
            // Content that is blank after trimming adds neither a header nor the block spacing.
            content = content.trim();
            if (content.length() != 0)
            {
                y = createPEHeader(y, target, header, width);
                y = addFullLongText(content, width, y, target, 0);
                y += INTER_BLOCK_SPACE;
            }
        }
        return y;
    }

    /**
     * Creates a <code>Vector</code> containing a label with a corresponding
     * <code>String</code> or number. Thelabel is plain and smaller than the data
     * <code>String</code>. The value is obtained from the database object passed
     * as a parameter. Other parameters needed ar the start <code>int</code> x
     * value and the y <code>int</code> value of the <code>Vector</code> already
     * created.
     *
     * @param tag The <code>String</code> value containing the label.
     * @param object The <code>IDObject</code> the real value is to be obtained from.
     * @param tagDB The <code>String</code> value containing the tag value to be
     * queried from the database objedt.
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param target The <code>Vector</code> to be filled with the graphical
     * @return The previous y value adjusted incremented corresponding to the
     * vertical space needed for the <code>TextPrintElements</code> containing the
     * data).
     */
    public static int addLongAttrLine(String     tag,
                                       IDObject   object,
                                       String     tagDB,
                                       int        rx,
                                       int        y,
                                       Vector     target)
    {
        // -1 serves both as the default for a missing attribute and as the null value. A missing
        // value and a stored -1 both add no line. object must not be null.
        return addLine(tag, object.getLong(tagDB, -1), -1, rx, y, target);
    }

    /**
     * Creates a <code>Vector</code> containing a label with a corresponding
     * <code>String</code> or number. The label is plain and smaller than the data
     * <code>String</code>. The value is obtained from the database object passed
     * as a parameter. Other parameters needed ar the start <code>int</code> x
     * value and the y <code>int</code> value of the <code>Vector</code> already
     * created.
     *
     * @param tag The <code>String</code> value containing the label.
     * @param object The <code>IDObject</code> the real value is to be obtained from.
     * @param tagDB The <code>String</code> value containing the tag value to be
     * queried from the database objedt.
     * @param x The <code>int</code> defining the x position of the right
     * elements
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param l The <code>Vector</code> to be filled with the graphical
     * @return The previous y value adjusted incremented corresponding to the
     * vertical space needed for the <code>TextPrintElements</code> containing the
     * data).
     */
    public static int addStringAttrLine(String     tag,
                                        IDObject   object,
                                        String     tagDB,
                                        int        x,
                                        int        y,
                                        Vector     l)
    {
        // A missing or whitespace-only attribute adds no line and leaves y unchanged.
        String s = object.getString(tagDB, null);
        if ((s != null))
        {
            s = s.trim();

            if (s.length() != 0)
            {
                return addLine(tag, s, x, y, l);
            }
        }
        return y;
    }


    /**
     * Adds the start and end lines of an object:
     * <ul>
     *   <li>Start date and mode (if available)
     *   <li>Endv date and mode (if available)
     * </ul>
     * For <code>Mouse</code> objects additionally the origin is added when a
     * start date exists, and the destination when the mouse is no longer alive.
     *
     * @param object The <code>IDObject</code> to processed
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param y The <code>int</code> the value of the target's height
     * to start filling the target.
     * @param target The <code>Vector</code> to be filled with the graphical
     * representation.
     * @return The <code>int</code> value defining the target height of the
     * objects generated.
     */
    public static int getStartEndLines(IDObject   object,
                                       int        rx,
                                       int        y,
                                       Vector     target)
    {
        // Mice show the start and end modes as well as origin and destination. Other objects show
        // dates only.
        if (object instanceof Mouse)
        {
            Mouse mouse = (Mouse)object;
            // The start line and origin appear only when a start date is set.
            if (mouse.get("IDO_START_DATE") != null)
            {
                StringBuffer ssb = new StringBuffer();
                ssb.append(DatumFormat.getJustDateString((Date)mouse.get("IDO_START_DATE"))).append(" ");
                ssb.append(Visit.translateMode(mouse.getInt("MOS_STARTMODE")));

                y = addLine(Babel.get("FS_START"), ssb.toString(),
                            rx, y, target);
                y = manageHerkunftUndZiel(mouse, true, Babel.get("FS_ORIGIN"),
                                          target, y, rx);
            }

            // The end line appears whenever the object is not alive. The end date is read without
            // a null check.
            if (!mouse.isAlive())
            {
                StringBuffer ssb = new StringBuffer();
                ssb.append(DatumFormat.getJustDateString((Date)mouse.get("IDO_END_DATE"))).append(" ");
                ssb.append(Visit.translateMode(mouse.getInt("MOS_ENDMODE")));

                y = addLine(Babel.get("FS_END"), ssb.toString(),
                            rx, y, target);
                y = manageHerkunftUndZiel(mouse, false, Babel.get("FS_DESTINATION"),
                                          target, y, rx);
            }
        }
        else
        {
            if (object.get("IDO_START_DATE") != null)
            {
                StringBuffer ssb = new StringBuffer();
                ssb.append(DatumFormat.getJustDateString((Date)object.get("IDO_START_DATE")));

                y = addLine(Babel.get("FS_START"), ssb.toString(),
                            rx, y, target);
            }

            if (!object.isAlive())
            {
                StringBuffer ssb = new StringBuffer();
                ssb.append(DatumFormat.getJustDateString((Date)object.get("IDO_END_DATE")));

                y = addLine(Babel.get("FS_END"), ssb.toString(),
                            rx, y, target);
            }
        }
        return y;
    }

    /**
     * Adds the origin (isHerkunft true) or destination line of a mouse. No line is added when the
     * mouse has none.
     */
    private static int manageHerkunftUndZiel(Mouse  mouse,
                                             boolean isHerkunft,
                                             String titel,
                                             Vector target,
                                             int    y, int rx)
    {
        String address = mouse.getHerkunftOderZiel(isHerkunft, true);
        if (address != null)
        {
            y = addLine(titel, address, rx, y, target, null, null);
        }
        return y;
    }

    /**
     * Adds a <code>long</code> integer value as a <code>TextPrintElement</code>
     * to the <code>Vector</code> passed as a parameter at the <code>y</code>
     * position also passed as a parameter.
     *
     * @param value The <code>String</code> value describing the label.
     * @param wert The <code>long</code> value to be added.
     * @param nullVal The <code>long</code> value to be used as void value (null
     * representaion); if <code>wert</code> equals it, nothing is added.
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     * @return The previous y value adjusted incremented corresponding to the
     * vertical space needed for the data.
     */
    public static int addLine(String value,
                               long   wert,
                               long   nullVal,
                               int    rx,
                               int    y,
                               Vector target)
    {
        // A value equal to nullVal adds nothing and leaves y unchanged.
        if (wert == nullVal)
        {
            return y;
        }
        return addLine(value, Long.toString(wert), rx, y, target);
    }

    /**
     * Adds a <code>String</code> integer value as a <code>TextPrintElement</code>
     * to the <code>Vector</code> passed as a parameter at the <code>y</code>
     * position also passed as a parameter.
     *
     * @param links  The <code>String</code> value describing the label
     *               shown to the left.
     * @param rechts The <code>String</code> value to be added.
     * @param rx     The <code>int</code> defining the x position of the right
     *               elements
     * @param y      The <code>int</code> defining the source's y coordinate
     *               value.
     * @param target The <code>Vector</code> to be filled with the graphical
     */
    public static int addLine(String links,
                              String rechts,
                              int    rx,
                              int    y,
                              Vector target)
    {
        return addLine(links, rechts, rx, y, target, null, null);
    }

    /**
     * Adds a <code>String</code> integer value as a <code>TextPrintElement</code>
     * to the <code>Vector</code> passed as a parameter at the <code>y</code>
     * position also passed as a parameter.
     *
     * @param links The <code>String</code> value describing the label
     * shown to the left.
     * @param rechts The <code>String</code> value to be added.
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     */
    public static int addLine(String links, String rechts,
                              int    rx, int y, Vector target, String linkLinks, String linkRechts)
    {
        // Left elements start at x 0.
        return addLine(links, rechts, 0, rx, y, target, linkLinks, linkRechts);
    }


    /**
     * Adds a <code>String</code> integer value as a <code>TextPrintElement</code>
     * to the <code>Vector</code> passed as a parameter at the <code>y</code>
     * position also passed as a parameter.
     *
     * @param links The <code>String</code> value describing the label
     * shown to the left.
     * @param rechts The <code>String</code> value to be added.
     * @param rx The <code>int</code> defining the x position of the right
     * elements
     * @param lx The <code>int</code> defining the x position of the left
     * elements
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param target The <code>Vector</code> to be filled with the graphical
     */
    public static int addLine(String links, String rechts, int lx,
                               int    rx, int y, Vector target, String linkLinks, String linkRechts)
    {
        // If either side is null, nothing is added, so the label never appears without a value.
        if ((links == null) ||
            (rechts == null))
        {
            return y;
        }

        // The label is plain at lx and the value bold at rx. Both are trimmed, and they share one
        // baseline.
        PrintElementFactSheet pen = PrintElementFactSheet.getTextElement(lx, y, links.trim(), STANDARD_FONT);
        if (linkLinks != null)
        {
            pen.ivLink = linkLinks;
        }
        target.addElement(pen);
        pen = PrintElementFactSheet.getTextElement(rx, y, rechts.trim(), FETT_FONT);
        if (linkRechts != null)
        {
            pen.ivLink = linkRechts;
        }
        target.addElement(pen);
        // Each line advances y by STANDARD_FONT size + 2, that is 12 pixels.
        y += STANDARD_FONT.getSize() + 2;
        return y;
    }

    /**
     * Label with a value that wraps inside width rw starting at rx. The label is not trimmed,
     * unlike in addLine.
     */
    public static int addLongText(String links, String rechts, int rx,
                                  int rw, int y, Vector target, String linkLinks, String linkRechts)
    {
        if ((links == null) ||
            (rechts == null))
        {
            return y;
        }

        target.addElement(PrintElementFactSheet.getTextElement(0, y, links,
                                                               STANDARD_FONT, linkLinks));

        int maxy = 0;
        rechts = rechts.trim();
        if (rechts.length() != 0)
        {
            FontMetrics mfm = FontManager.getFontMetrics(FETT_FONT);
            int ma = mfm.getMaxAscent();

            // Uses the same wrap adjustment value as the default in addFullLongText.
            TextWrapComponentNeu twc = new TextWrapComponentNeu(rechts, 1112,
                                                                FETT_FONT, rw);
            Vector els = twc.getElements();
            for (Iterator iter = els.iterator() ; iter.hasNext() ; )
            {
                TextWrapElementNeu twe = (TextWrapElementNeu)iter.next();

                // Each wrapped line's baseline minus the maximum ascent gives its top offset, so
                // the first wrapped line starts at y. maxy ends up as the top offset of the last
                // line.
                int wy = twe.ivY - ma;

                PrintElementFactSheet pen;
                pen = PrintElementFactSheet.getTextElement(twe.ivX + rx, y + wy, twe.ivText, FETT_FONT);
                if (linkRechts != null)
                {
                    pen.ivLink = linkRechts;
                }
                target.add(pen);

                if (wy > maxy)
                {
                    maxy = wy;
                }
            }
        }
        // A value that is empty after trimming still advances y by one line (FETT_FONT size + 2 =
        // 12).
        y += maxy + FETT_FONT.getSize() + 2;
        return y;
    }

    /**
     * This method adds quite long text fields to the vector passed as the parameter
     * <code>target</code>. This method directly accepts text showing it as it is.
     *
     * @param ausgabe The <code>String</code> containing the text data to be added.
     * @param width The <code>int</code> containing the maximum width of the text field.
     * @param y The <code>int</code> to be used to add new lines.
     * @param target The <code>Vector</code> the components should be added to.
     * @param leftOffset The <code>int</code> representing the left offset.
     * @return The value to be used as the new y value for adding lines into the method.
     */
    public static int addFullLongText(String ausgabe, int width, int y, Vector target, int leftOffset)
    {
        // Standard font with the default wrap adjustment value.
        return addFullLongText(ausgabe, width, y, target, STANDARD_FONT, 1112, leftOffset);
    }

    /**
     * This method adds quite long text fields to the vector passed as the parameter
     * <code>target</code>. This method directly accepts text showing it as it is.
     *
     * @param ausgabe The <code>String</code> containing the text data to be added.
     * @param width The <code>int</code> containing the maximum width of the text field.
     * @param y The <code>int</code> to be used to add new lines.
     * @param target The <code>Vector</code> the components should be added to.
     * @param font The <code>Font</code> to be used for rendering the representation.
     * @param adjust The <code>int</code> value representing the alignment passed
     * to the text wrapper.
     * @param leftOffset The <code>int</code> representing the left offset.
     * @return The value to be used as the new y value for adding lines into the method.
     */
    public static int addFullLongText(String ausgabe, int width, int y, Vector target,
                                      Font font, int adjust, int leftOffset)
    {
        if (ausgabe == null)
        {
            return y;
        }

        int maxy = 0;
        // Whitespace-only text adds no elements but still advances y by one standard line. Null
        // text leaves y unchanged.
        ausgabe = ausgabe.trim();
        if (ausgabe.length() != 0)
        {
            FontMetrics mfm = FontManager.getFontMetrics(font);
            int ma = mfm.getMaxAscent();

            // The wrap width is reduced by leftOffset so the text still ends at width.
            TextWrapComponentNeu twc = new TextWrapComponentNeu(ausgabe, adjust, font, width - leftOffset);
            Vector els = twc.getElements();
            for (Iterator iter = els.iterator() ; iter.hasNext() ; )
            {
                TextWrapElementNeu twe = (TextWrapElementNeu)iter.next();

                int wy = twe.ivY - ma;

                target.add(PrintElementFactSheet.getTextElement(leftOffset + twe.ivX, y + wy, twe.ivText, font));

                if (wy > maxy)
                {
                    maxy = wy;
                }
            }
        }
        // The closing line height always comes from STANDARD_FONT, whatever font the text was
        // drawn in.
        y += maxy + STANDARD_FONT.getSize() + 2;
        return y;
    }

    /**
     * Subclass specific method to add the print elements of one object.
     *
     * @param group The <code>String</code> value specifying the group the entity is belonging
     * to. This value may also be <code>null</code>.
     * @param object The <code>Object</code> to be processed and to be dsiplayed
     * @return The new y value after the added elements.
     */
    public abstract int addPrintElements(String group, Object object, int y, int resWide,
                                          Vector resultat, HashSet selection, String sonderVorspann);

    private static int createDocumentElements(Object object, int y, int resWide,
                                              Vector resultat)
    {
        // Only IDObjects can carry documents. Any other object returns y unchanged.
        if ((object != null) && (object instanceof IDObject))
        {
            IDObject ido = (IDObject)object;
            // IDO_DOK holds '|'-separated entries. Each entry is Base64-decoded into a
            // '|'-separated row read by DocumentsTable.getValue. A missing or empty string adds
            // nothing.
            String docString = ido.getString("IDO_DOK", null);
            if ((docString != null) && (docString.length() != 0))
            {
                y = createPEHeader(y, resultat, Babel.get("FS_DOCUMENTS"), resWide);

                // die Linien auf die ich mich beziehe
                Vector lines = new Vector();
                Vector horizLineYPos = new Vector();
                Vector lineYs = new Vector();

                // horizLineYPos and lineYs both receive the top of every row plus the bottom of
                // the last row. A table with k documents therefore has k+2 horizontal lines and
                // k+1 vertical segments.
                horizLineYPos.add(new Integer(y));
                lineYs.add(new Integer(y));

                // zeilenabstand
                y += 4;

                Vector line = new Vector();
                lines.add(line);

                // Headerzeile bauen
                line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_DOC_FILENAME"),TABHEADER_FONT));
                line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_DOC_FILEDATE"),TABHEADER_FONT));
                line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_DOC_UPLOADDATE"),TABHEADER_FONT));
                line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_DOC_FILESIZE"),TABHEADER_FONT));
                // The header row takes 4 + 11 + 2 + 4 = 21 pixels. Each document row takes 3 + 10
                // + 5 = 18 pixels.
                y += TABHEADER_FONT.getSize() + 2;

                // zeilenabstand
                y += 4;

                Vector docEintraege = StringHelper.splitStringByAny(docString, "|");
                for (Iterator iter = docEintraege.iterator() ; iter.hasNext() ; )
                {
                    String eintrag = (String)iter.next();
                    eintrag = Base64Manager.getDecodedString(eintrag);
                    Zeile z = new Zeile(eintrag, '|');

                    horizLineYPos.add(new Integer(y));
                    lineYs.add(new Integer(y));

                    // ein bischen mehr Zeilenabstand
                    y += 3;

                    line = new Vector();
                    lines.add(line);

                    // Inhaltszeile bauen
                    line.add(PrintElementFactSheet.getTextElement(0, y, DocumentsTable.getValue(z, 0), FETT_FONT));
                    line.add(PrintElementFactSheet.getTextElement(0, y, DocumentsTable.getValue(z, 1), FETT_FONT));
                    line.add(PrintElementFactSheet.getTextElement(0, y, DocumentsTable.getValue(z, 2), FETT_FONT));
                    line.add(PrintElementFactSheet.getTextElement(0, y, DocumentsTable.getValue(z, 3), FETT_FONT, 4));
                    y += FETT_FONT.getSize() + 5;
                }

                lineYs.add(new Integer(y));
                horizLineYPos.add(new Integer(y));

                // The table is laid out at full resWide. Columns wider than resWide cause
                // createTable to scale the table down.
                y = createTable(lines, horizLineYPos, resultat, resWide, lineYs, null, null);
                y += INTER_BLOCK_SPACE;
            }
        }
        return y;
    }

    /**
     * Adds a record break element to the <code>Vector</code> passed as a parameter.
     *
     * @param lines The <code>Vector</code> to receive the record break.
     * @param x The <code>int</code> defining the x coordinate value.
     * @param y The <code>int</code> defining the source's y coordinate value.
     * @param doLine The <code>boolean</code> value defining whether the record
     * break is wrapped into a new line <code>Vector</code> before adding it.
     * @return The previous y value incremented by one. This value is to be
     * used by the calling method as the new y value of the containing <code>Vector</code>.
     */
    public static int createRecordBreak(Vector lines, int x, int y, boolean doLine)
    {
        // With doLine, the break is wrapped in its own row Vector, so it can go into a table's
        // list of lines.
        if (doLine)
        {
            Vector line = new Vector();
            lines.add(line);
            line.add(new PrintElementFactSheet(x, y, 10));
        }
        else
        {
            lines.add(new PrintElementFactSheet(x, y, 10));
        }
        // The break takes one pixel of height.
        return y + 1;
    }

    /**
     * Creates a table from the given lines, computing the column widths.
     *
     * @param lines The <code>Vector</code> that contains the entries to be converted into
     * a graphical table that is extueced by the <code>createTable</code> method.
     * @param horizLineYPos The <code>Vector</code> containing the vertical positions of the
     * hoizontal lines to be drawn for the table.
     * @param target The <code>Vector</code> to be filled with the graphical representation.
     * @param resWide The <code>int</code> value representing the designated width of the table.
     * @param lineYs The <code>Vector</code> containing the y positions between which the
     * vertical lines are drawn.
     * @param wantedVerticalLineIndices The <code>HashSet</code> containing <code>Integer</code>
     * objects specifying the incdex of a vertical line. This item is being used to specify which
     * vertical lines to be drawn.
     * @param dontDrawVerticalLines The <code>HashSet</code> containing <code>Point</code>
     * objects specifying the position of cells where the vertical line should not be drawn.
     * @return The new y value after the table.
     */
    public static int createTable(Vector lines, Vector horizLineYPos, Vector target,
                                  int resWide, Vector lineYs, HashSet wantedVerticalLineIndices, HashSet dontDrawVerticalLines)
    {
        int[] gesBreite = new int[1];
        // Computes widths from the same lines, so every line fits in the column array.
        // gesBreite[0] may exceed resWide.
        int[] spbr = getSpaltenbreiten(lines, resWide, gesBreite);
        int gbr = gesBreite[0];

        return createTable(lines, horizLineYPos, target, resWide, lineYs, wantedVerticalLineIndices, dontDrawVerticalLines,
                           spbr, gbr);
    }

    /**
     * Creates a table from the given lines with the given column widths.
     *
     * @param lines The <code>Vector</code> that contains the entries to be converted into a graphical table that is extueced by the <code>createTable</code> method.
     * @param horizLineYPos The <code>Vector</code> containing the vertical positions of the hoizontal lines to be drawn for the table.
     * @param target The <code>Vector</code> to be filled with the graphical
     * @param resWide The <code>int</code> value representing the designated width of the table.
     * @param wantedVerticalLineIndices The <code>HashSet</code> containing <code>Integer</code> objects specifying the incdex of a vertical line. This item is being used to specify which vertical lines to be drawn.
     * @param spaltenBreiten The <code>int[]</code> array containing the column widths to be be used for generating the table.
     * @param wantedTableWidth The <code>int</code> value specifying the wanted table width. The <code>resWide</code> than contains the maximum width of the table. In case this value is less than the wantedTableWidth the table is scaled down inside an encapsulated element.
     * @return The new y value after the table.
     */
    public static int createTable(Vector lines, Vector horizLineYPos, Vector target,
                                  int resWide, Vector lineYs, HashSet wantedVerticalLineIndices, HashSet dontDrawVerticalLines,
                                  int[] spaltenBreiten, int wantedTableWidth)
    {
        if (wantedTableWidth > resWide)
        {
            // Scales a table that is too wide into resWide. Example: wantedTableWidth 800 and
            // resWide 600 give faktor 0.75. A table spanning y 100 to 300 then takes 150 pixels,
            // and the method returns 250.
            double faktor = (double)resWide / (double)wantedTableWidth;

            Vector v = new Vector();
            Point minMax = innerCreateTable(wantedTableWidth, spaltenBreiten, lines, horizLineYPos, v, lineYs, wantedVerticalLineIndices, dontDrawVerticalLines);
            int vplatz = (int)((minMax.y - minMax.x) * faktor);
            // Moves the elements so the table's top edge is at 0 inside the encapsulated element.
            // That element is itself placed at minMax.x, so the original position is kept.
            for (Iterator iter = v.iterator() ; iter.hasNext() ; )
            {
                PrintElementFactSheet pfs = (PrintElementFactSheet)iter.next();
                pfs.translateY(-minMax.x);
            }
            target.add(PrintElementFactSheet.getEncapsulatedElement(0, minMax.x, wantedTableWidth, vplatz, v, faktor, true, false));
            return minMax.x + vplatz;
        }

        Point minMax = innerCreateTable(wantedTableWidth, spaltenBreiten, lines, horizLineYPos, target, lineYs, wantedVerticalLineIndices, dontDrawVerticalLines);
        return minMax.y;
    }

    private static Point innerCreateTable(int gbr, int[] spbr, Vector lines, Vector horizLineYPos,
                                          Vector target, Vector lineYs, HashSet wantedVerticalLineIndices, HashSet dontDrawVerticalLines)
    {
        // x collects the smallest and y the largest line position seen. They start at the extreme
        // int values so that the first line position sets both.
        Point res = new Point(Integer.MAX_VALUE, Integer.MIN_VALUE);

        // Spalten befuellen
        for (int row = 0 ; row < lines.size() ; row++)
        {
            Vector line = (Vector)lines.elementAt(row);
            int x = 0;
            int col = 0;
            for (Iterator iter = line.iterator() ; iter.hasNext() ; )
            {
                PrintElementFactSheet pen = (PrintElementFactSheet)iter.next();

                int colspan = 1;
                // A colspan of 0 or 1 takes exactly one column. The column cursor advances by the
                // span, so spaltenBreiten must have at least as many entries as the widest line
                // needs.
                if (pen.ivColspan > 1)
                {
                    colspan = pen.ivColspan;
                }
                int breite = 0;
                for (int i = 0 ; i < colspan ; i++)
                {
                    breite += spbr[col];
                    col++;
                }

                if (pen.ivType == 3)
                {
                    // Empty text cells get no element, but x still advances by their width, so
                    // later cells keep their column.
                    if (pen.ivText.length() != 0)
                    {
                        pen.ivX = x;
                        pen.ivReferenzX = x;
                        pen.ivWidth = breite;
                        pen.ivMargin = 5;
                        target.add(pen);
                    }
                }
                else if (pen.ivType == 7)
                {
                    if (pen.ivText.length() != 0)
                    {
                        pen.ivX = x;
                        pen.ivReferenzX = x;
                        pen.ivWidth = breite;
                        pen.ivMargin = 5;
                        target.add(pen);
                    }
                }
                else if (pen.ivType == 4)
                {
                    pen.ivX = x + 5;
                    target.add(pen);
                }
                else if (pen.ivType == 10)
                {
                    pen.ivX = x + 5;
                    target.add(pen);
                }
                x += breite;
            }
        }

        // horizontale Linien
        for (int row = 0 ; row < horizLineYPos.size() ; row++)
        {
            // The horizontal lines run the full table width gbr, not the scaled width. They also
            // feed the vertical extent that is returned.
            int yl = ((Integer)horizLineYPos.elementAt(row)).intValue();
            target.add(PrintElementFactSheet.getLineElement(0, yl, gbr, yl, Color.darkGray, 0.5f));
            if (yl > res.y)
            {
                res.y = yl;
            }
            if (yl < res.x)
            {
                res.x = yl;
            }
        }

        // vertikale Linien
        Point vlp = new Point();
        // A vertical segment is drawn between each pair of consecutive entries in lineYs, so n
        // entries give n-1 segments. vlp is reused as the (column, segment) key looked up in
        // dontDrawVerticalLines.
        for (vlp.y = 0 ; vlp.y < lineYs.size() - 1 ; vlp.y++)
        {
            int y1 = ((Integer)lineYs.elementAt(vlp.y)).intValue();
            int y2 = ((Integer)lineYs.elementAt(vlp.y + 1)).intValue();
            int x = 0;
            for (vlp.x = 0 ; vlp.x < spbr.length ; vlp.x++)
            {
                boolean drawLine = false;
                // The left border is always drawn. wantedVerticalLineIndices takes precedence over
                // dontDrawVerticalLines, and with neither given every column line is drawn.
                if (vlp.x == 0)
                {
                    drawLine = true;
                }
                else if (wantedVerticalLineIndices != null)
                {
                    drawLine = wantedVerticalLineIndices.contains(new Integer(vlp.x));
                }
                else if (dontDrawVerticalLines != null)
                {
                    drawLine = !dontDrawVerticalLines.contains(vlp);
                }
                else
                {
                    drawLine = true;
                }

                if (drawLine)
                {
                    target.add(PrintElementFactSheet.getLineElement(x, y1, x, y2, Color.darkGray, 0.5f));
                }

                x += spbr[vlp.x];
            }
            // Right border of the segment, drawn after x has been summed over all columns. It is
            // drawn whatever the two sets say.
            target.add(PrintElementFactSheet.getLineElement(x, y1, x, y2, Color.darkGray, 0.5f));
            if (y1 > res.y)
            {
                res.y = y1;
            }
            if (y2 > res.y)
            {
                res.y = y2;
            }
            if (y1 < res.x)
            {
                res.x = y1;
            }
            if (y2 < res.x)
            {
                res.x = y2;
            }
        }
        return res;
    }

    /**
     * Computes the column widths of a table from the print elements of its lines.
     *
     * @param lines The <code>Vector</code> containing one <code>Vector</code> of print elements per line.
     * @param maxWidth The <code>int</code> value defining the desired maximum width of the result table.
     * @param gesBreite The <code>int</code> array to receive in <code>gesBreite[0]</code> the width of table. This may or may not be equal to <code>maxWidth</code>.
     * @return The <code>int</code> array containing the column widths that have been used for generating the table.
     */
    public static int[] getSpaltenbreiten(Vector lines, int maxWidth, int[] gesBreite)
    {
        // die nötigen Spalten (ohne ColSpan) ermitteln
        int spanz = 0;

        for (Iterator iter = lines.iterator() ; iter.hasNext() ; )
        {
            int aktLineSpalten = 0;
            Vector line = (Vector)iter.next();
            for (Iterator iterator = line.iterator() ; iterator.hasNext() ; )
            {
                PrintElementFactSheet pen = (PrintElementFactSheet)iterator.next();
                // A colspan of 0 counts as one column. The column count is the largest sum over
                // all lines, so spbr always covers the widest line.
                if (pen.ivColspan != 0)
                {
                    aktLineSpalten += pen.ivColspan;
                }
                else
                {
                    aktLineSpalten++;
                }
            }
            if (aktLineSpalten > spanz)
            {
                spanz = aktLineSpalten;
            }
        }

        // A list of lines that is empty or holds only empty lines gives zero columns, and the
        // whole table width then comes from padding alone.
        int[] res = new int[spanz];
        // hier kommen erstmal nur die Breiten der Spaltenzellen rein, die keinen Colspan haben
        // (diese bestimmen die erzuwingende Spaltenbreite)
        for (int i = 0 ; i < res.length ; i++)
        {
            res[i] = 0;
        }
        for (Iterator iter = lines.iterator() ; iter.hasNext() ; )
        {
            Vector line = (Vector)iter.next();
            int w;
            for (int i = 0 ; i < line.size() ; i++)
            {
                PrintElementFactSheet pen = (PrintElementFactSheet)line.elementAt(i);
                // Only cells without a colspan set the column widths. Note that i here is the
                // element's position in the line, not the column it lands in once earlier cells
                // span several columns.
                if (pen.ivColspan == 0)
                {
                    if ((pen.ivType == 3) ||
                        (pen.ivType == 7))
                    {
                        if (pen.ivText.length() != 0)
                        {
                            w = FontManager.stringWidth(pen.ivText, pen.ivFont);
                            if (w > res[i])
                            {
                                res[i] = w;
                            }
                        }
                    }
                    else if (pen.ivType == 4)
                    {
                        w = pen.ivImage.getWidth(null);
                        if (w > res[i])
                        {
                            res[i] = w;
                        }
                    }
                }
            }
        }

        // erstmal den Platz für eine Table ermitteln
        int sumw = 0;
        for (int i = 0 ; i < res.length ; i++)
        {
            // Adds 10 pixels of padding to every column before the widths are compared with
            // maxWidth. This matches the 5 pixel margin set on each side in innerCreateTable.
            res[i] += 10;
            sumw += res[i];
        }

        // When the natural widths already reach or exceed maxWidth, they are kept as they are and
        // gesBreite reports their sum. createTable then scales the whole table down to fit.
        if (sumw < maxWidth)
        {
            // die Zellen gleichmaessig verbreitern, um die volle Breite auszunutzen

            // noch zu verteilende Breite
            int rest = maxWidth - sumw;

            // noch zu verteilende Breite, wird von rest subtrahiert
            int srest = rest;

            // rest auf alle Spalten passend zu ihren Breiten verteilen
            // da ein nicht zugeteilter Restplatz bleibt (die Addition der durch Kommaabschneiden
            // "verlorengegangenen" Breitenschrittchen), wird die Break-Bedingung später angegeben
            for (int i = 0 ; i < res.length ; i++)
            {
                // Each column gets a share of the spare width in proportion to its own width.
                // Example: widths 40, 50 and 60 (sumw 150) with maxWidth 200 give rest 50 and
                // shares 13, 16 and 20, because the cast truncates 13.33 and 16.67. That leaves
                // srest at 1 for the loop below.
                int dazu = (int)((double)rest * ((double)res[i] / (double)sumw));
                res[i] += dazu;
                srest -= dazu;
            }

            // jetzt den Restplatz ordentlich verteilen
            while (srest > 0 && res.length > 0)
            {
                for (int i = 0 ; i < res.length ; i++)
                {
                    if (srest > 0)
                    {
                        res[i]++;
                        srest--;
                    }
                }
            }

            // With the spare width fully distributed, the columns add up to exactly maxWidth.
            gesBreite[0] = maxWidth;
        }
        else
        {
            // der berechnete Wert ist breiter als erlaubt => dessen Breite verwenden
            gesBreite[0] = sumw;
        }

        return res;
    }
}
