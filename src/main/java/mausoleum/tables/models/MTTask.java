/*
 * Shows task rows in a table, where each row is a DisplayTask that points to a mouse (object types
 * 0 and 1), a cage (type 2) or another object by type code and ID. Each cell paint and each sort
 * pass looks the object up again through ObjectStore.getObjectDeadOrAlive, using the row's
 * IDO_GROUP. writeTheCodedElement renders the cells and fillSortVector computes the matching sort
 * keys. Users are found the same way, with type code 6. Tasks are identified by the pair of issue
 * millis and issuer ID. Clicks, popups and table rebuilds use that pair to widen the selection to
 * every row of the same task, and double clicks open either the rack view or the mouse view.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.TaskColor;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.FontManager;
import mausoleum.helper.LongPunkt;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.RackPos;
import mausoleum.rack.frame.RackFrame;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.SplitFilterObject;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.tables.util.MTPUItem;
import mausoleum.tables.util.MTPopupHelper;
import mausoleum.task.DisplayTask;
import mausoleum.task.TaskTreeNode;

/**
 * Table model for task rows; column behaviour is driven by the key arrays below and by the string
 * dispatch in writeTheCodedElement and fillSortVector.
 */
public class MTTask extends MausoleumTableModel {
    /**
     * Column keys double as Babel text keys and as the strings compared in the render and sort
     * dispatch, so renaming one must be done everywhere it is compared.
     */
    public static final String STR_EARTAG="EARTAGSHORT";
    public static final String STR_DATE="DATE";
    public static final String STR_DESCR="DESCR";

    /**
     * Shown and sorted as the task's issue millis, not as a separate counter.
     */
    private static final String STR_TASKID="TASK_ID";
    private static final String STR_ISSUER="TASK_ISSUER";
    private static final String STR_ISSUE_DATE="TASK_ISSUE_DATE";
    public static final String STR_STATUS="TASK_STATUS";
    private static final String STR_DETAILS="TASK_DETAILS";
	private static final String STR_COMMENT="COMMENT";
    private static final String STR_PERFORMER="TASK_PERF";
    private static final String STR_PERFORM_DATE="TASK_PERF_DATE";
    private static final String STR_FAVORIT="TASK_FAVORIT";

    private static final String STR_CAGE="CAGE";
    private static final String STR_RACK="RACK";
    private static final String STR_RACK_POS="RACK_POS";
    private static final String STR_RACK_AND_POS="RACK_AND_POS";
    private static final String STR_ROOM="ROOM";
    private static final String STR_LINE="LINE";

    /**
     * Flat list of pairs: each even index holds a column key and the following odd index holds the
     * Babel key of its tooltip, so entries must stay in pairs.
     */
    private static final String[] TT_DICT={
        STR_EARTAG,"MTT_TT_EARTAG",
        STR_DATE,"MTT_TT_DATE",
        STR_DESCR,"MTT_TT_DESCR",
        STR_ISSUER,"MTT_TT_ISSUER",
        STR_ISSUE_DATE,"MTT_TT_ISSUE_DATE",
        STR_STATUS,"MTT_TT_STATUS",
        STR_COMMENT,"MTC_TT_COMMENT",
		STR_PERFORMER,"MTT_TT_PERF",
        STR_PERFORM_DATE,"MTT_TT_PERF_DATE",
		STR_FAVORIT,"MTT_TT_FAVORIT",
        STR_TASKID,   "MTT_TT_TASK_ID",
        STR_ROOM,     "TT_ROOM_NAME",
        STR_CAGE,     "MTM_TT_CAGE",
        STR_RACK,     "MTM_TT_RACK",
        STR_RACK_POS, "MTM_TT_RACK_POS",
        STR_RACK_AND_POS, "MTM_TT_RACK_AND_POS",
        STR_LINE,     "MTM_TT_LINE"
    };

    /**
     * Every column the user can add to this table; a key here without a branch in
     * writeTheCodedElement falls through to the general-element renderer.
     */
    private static final String[] POSSIBLES=new String[]{
        STR_TASKID,
        STR_EARTAG,
        STR_DATE,
        STR_DESCR,
        STR_DETAILS,
        STR_ISSUER,
        STR_ISSUE_DATE,
        STR_STATUS,
		STR_COMMENT,
		STR_PERFORMER,
        STR_PERFORM_DATE,
		STR_FAVORIT,
		STR_CAGE,
		STR_RACK,
		STR_RACK_POS,
		STR_RACK_AND_POS,
		STR_ROOM,
		STR_LINE
    };

    /**
     * Also holds "GROUP", which is not a displayable column but has its own branch in
     * fillSortVector, keyed on the row's IDO_GROUP.
     */
    private static final String[] SORTABLES=new String[]{
		STR_TASKID,
		STR_EARTAG,
        "GROUP",
		STR_DATE,
		STR_DESCR,
		STR_DETAILS,
		STR_ISSUER,
		STR_ISSUE_DATE,
		STR_STATUS,
		STR_COMMENT,
		STR_PERFORMER,
		STR_PERFORM_DATE,
		STR_FAVORIT,
		STR_CAGE,
		STR_RACK,
		STR_RACK_POS,
		STR_RACK_AND_POS,
		STR_ROOM,
		STR_LINE
    };

    /**
     * Empty, so no cell of this table is editable.
     */
    private static final String[] EDITABLES=new String[0];
    /**
     * Columns whose render branch may tint the background; a branch only applies its colour when
     * the column is also in ivColouredColumns.
     */
    private static final String[] COLORABLES=new String[]{
		STR_DATE,
		STR_ISSUER,
		STR_PERFORMER,
		STR_FAVORIT,
		STR_DESCR,
		STR_CAGE,
		STR_RACK,
		STR_RACK_AND_POS,
		STR_ROOM,
        STR_LINE
    };

    /**
     * Columns offered for split filtering; STR_CAGE gets a numeric split key from getSFO.
     */
    private static final String[] FILTERABLES=new String[]{
		STR_TASKID,
		STR_DESCR,
		STR_ISSUER,
		STR_STATUS,
		STR_PERFORMER,
		STR_FAVORIT,
		STR_CAGE,
		STR_RACK,
		STR_ROOM,
        STR_LINE
    };

    /**
     * Keys for the default three-level sort, applied in order: status first, then date, then
     * eartag.
     */
    public static final String[] DEFAULT_SORT_COLUMNS={STR_STATUS,STR_DATE,STR_EARTAG};
    /**
     * Index-aligned with DEFAULT_SORT_COLUMNS: the true at index 1 inverts only the date key,
     * while status and eartag keep their normal order.
     */
    public static final boolean[] INVERSIONS_NEW_ON_TOP={false,true,false};
    /**
     * A fresh boolean[3] is all false, so none of the three default keys is inverted.
     */
    public static final boolean[] INVERSIONS_OLD_ON_TOP=new boolean[3];
	/**
	 * Holds a reference to one of the shared static arrays, not a copy, so writing into its
	 * elements would change the default sort of every instance.
	 */
	private boolean[] ivInvertedDefaultSortings=INVERSIONS_NEW_ON_TOP;

	public MausoleumTable ivDependentMouseTable=null;

	/**
	 * Membership is decided by equal sort strings, not by object identity, so a different
	 * DisplayTask instance for the same entry counts as contained; the scan is linear and casts
	 * every element of v to DisplayTask.
	 */
	protected boolean isIDObjectContained(IDObject to,Vector v){
        DisplayTask dt=(DisplayTask)to;
        String cs=dt.getSortString();
        for(Iterator i=v.iterator();i.hasNext();){
            dt=(DisplayTask)i.next();
            if(dt.getSortString().equals(cs)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only switches which inversion array is used; the change takes effect the next time
     * sortComplexDefault runs.
     */
    public void setSortModeOnTop(boolean oldOnTop){
		ivInvertedDefaultSortings=oldOnTop ? 
			INVERSIONS_OLD_ON_TOP : INVERSIONS_NEW_ON_TOP;
	}
	
    /**
     * A new instance starts with ivInvertedDefaultSortings at INVERSIONS_NEW_ON_TOP, whatever mode
     * the current model is in.
     */
    public MausoleumTableModel getDefaultModel(){
        return new MTTask();
    }


    public int getTableType(){
        return 15;
    }

    public ActionListener getActionListenerForColumn(String colName){
        return null;
    }
    /**
     * Title text comes from Babel under a fixed key.
     */
    public String getDisplayName(){
        return Babel.get("TDN_TASK");
    }

    public int[] getConsumertypes(){
		return new int[]{1,2,6};
    }
    public String[] getPossibleColumns(){
        return POSSIBLES;
    }
    public String[] getSortableColumns(){
        return SORTABLES;
    }

    public String[] getEditableColumns(){
        return EDITABLES;
    }
    public String[] getFilterableCols(){
        return FILTERABLES;
    }
    public HashMap getPlainSortings(){
        return null;
    }
    public String[] getColorableColumns(){
        return COLORABLES;
    }

    /**
     * Only the date column is coloured by default; the other COLORABLES must be switched on
     * explicitly.
     */
    public String[] getDefaultColorableColumns(){
        return new String[]{STR_DATE};
    }
	/**
	 * Sorts directly by the three default keys with the current inversion array and reports the
	 * sort as done by returning true.
	 */
	public boolean sortComplexDefault(){
        sortItDirect(DEFAULT_SORT_COLUMNS,ivInvertedDefaultSortings);
        return true;
    }
    public String getDefaultSortColumn(){
        return STR_DATE;
    }
    /**
     * Six widths that line up with the six names from getDefaultColumnNames, e.g. 300 pixels for
     * the description and 60 for the eartag.
     */
    public int[] getWidths(){
        return new int[]{60,80,100,300,100,100};
    }
    public String[] getDefaultColumnNames(){
        return new String[]{STR_EARTAG,STR_STATUS,STR_DATE,STR_DESCR,STR_ISSUER,STR_ISSUE_DATE};
    }
    public String[] getTooltipDict(){ return TT_DICT; }

    /**
     * Every row object is cast to DisplayTask throughout this class, so rows of any other class
     * would fail at render or sort time.
     */
    public Class getServedClass(){
        return DisplayTask.class;
    }

    /**
     * No ObjectManager backs this table, which fits fillMainTable starting from an empty vector.
     */
    public ObjectManager getManager(){
        return null;
    }

    public void processDoubleClick(Point p,Point originalPoint){
        // A double click in the rack position column shows the cages
        // in their racks; otherwise the mice of the tasks are shown.
        int col=getJTable().columnAtPoint(originalPoint);
        // columnAtPoint returns -1 outside any column, and the length check guards against a view
        // column index that has no entry in ivColumnNames.
        if(col!=-1 && col<ivColumnNames.length){
			String colName=ivColumnNames[col];
            if(colName.equals(STR_RACK_POS) ){
                // Keyed by identifier string, so several tasks whose mice share one cage, or a
                // mouse task and a cage task for the same cage, yield that cage only once.
                HashMap selCages=new HashMap();
                Vector v=getSelectedObjects();
                if(v!=null) {
                    DisplayTask displayTask;
                    Cage        cage;
                    for(Iterator iter=v.iterator();iter.hasNext();){
                        displayTask=(DisplayTask)iter.next();
                        // Types 0 and 1 are both looked up as type 1 and treated as mice; the cage
                        // is the mouse's current one, which can be null.
                        if((displayTask.ivTask.ivObjectType==1) ||
                       (displayTask.ivTask.ivObjectType==0)){
                            // The group comes from the row's IDO_GROUP, with an empty string when
                            // it is absent, exactly as in the render and sort code.
                            Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                   displayTask.ivTask.ivObjectID,
                                                   displayTask.getString("IDO_GROUP",""),
                                                   null,true);
                            if(mouse!=null){
                                Cage c=mouse.getActCage();
                                if(c!=null){
                                    selCages.put(c.getIdentifierString(),c);
                                }
                            }
                        }else{
                            // Rows of any other object type contribute no cage.
                            if(displayTask.ivTask.ivObjectType==2){
                                cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                  displayTask.ivTask.ivObjectID,
                                                  displayTask.getString("IDO_GROUP",""),
                                                  null,
                                                  true);
                                if(cage!=null){
                                    selCages.put(cage.getIdentifierString(),cage);
                                }
                            }
                        }
                    }
                    // When no cage was found (empty selection, rows of other types, or every
                    // lookup returned null), control falls through to displayMice instead.
                    if(!selCages.isEmpty()){
                        Vector cages=new Vector();
                        cages.addAll(selCages.values());
                        RackFrame.showCagePosition(cages);
                        // The return keeps the mouse view from opening as well once the rack view
                        // has been shown.
                        return;
                    }
                }
            }
        }
        // Reached for every column other than rack position, for a click outside the columns, and
        // when no cage was resolved.
        displayMice();
    }

    public void fillMainTable(){
        // Starts with an empty row vector instead of loading rows from a manager.
        setTable(new Vector());
    }

    public boolean ichWillEinenOwnerKnopf(){
        return false;
    }

    public boolean displaysPersistentObjectType(){
        return false;
    }

    /**
     * One static item shared by all MTTask tables; the listener recovers the model that owns the
     * popup from the event, so the same item works for any instance.
     */
    private static MTPUItem TASK_SELECT_SIBLINGS_ITEM=new MTPUItem(
        "TASK_SELECT_SIBLINGS",
        new ActionListener(){
             public void actionPerformed(ActionEvent e){
                 MTTask mt=(MTTask)MTPopupHelper.getMTM(e);
                 if(mt!=null){
                     // The selection is widened first, then listeners are told, then the table is
                     // repainted to show the new highlight; changing the order would notify or
                     // draw before the selection grows.
                     mt.extendSelection();
                     mt.selectionChanged();
                     mt.ivMausoleumTable.repaint();
                 }
             }
        },null);

    /**
     * Returns null rather than an empty vector when nothing is selected, so no extra item is
     * offered; callers must accept null.
     */
    public Vector getAdditionalPopupItems(Vector selectedObjects){
          Vector res=null;
          if(selectedObjects!=null && !selectedObjects.isEmpty()){
              res=new Vector();
              TASK_SELECT_SIBLINGS_ITEM.add(selectedObjects,res);
          }
          return res;
    }

    public void makeAktTable(MouseEvent e){
        // A null event is treated as Alt not pressed, so programmatic rebuilds still extend the
        // selection.
        boolean altDown= (e==null) ? false : e.isAltDown();
        // Holding Alt suppresses the automatic extension, which lets the user pick single rows of
        // a multi-row task.
        if(!altDown && autoExtensionPossible() && DefaultManager.autoSelExtendTasks()){
            // Wenn zu wenige oder keine erweiterten Auftraege
            // selektiert werden, wird der Auftrag mit derselben
            // Auftragsnummer selektiert, so dass eine einheitliche
            // Selektion vorliegt.
            extendSelection();
        }
        // The extension runs before the base call, so the selection is already widened when
        // super.makeAktTable runs.
        super.makeAktTable(e);
    }
    /**
     * Always true here; overriding it with false turns off the automatic extension in
     * makeAktTable.
     */
    public boolean autoExtensionPossible(){
        return true;
    }

    /**
     * Two rows belong to the same task when both issue millis and issuer ID match; e.g. if rows
     * R1, R2 and R3 share the pair (millis 5000, issuer 7), selecting R1 adds R2 and R3.
     */
    private void extendSelection() {
        // LongPunkt: x=Issue_Millis, y=Issuer_ID
        HashSet hs=new HashSet();
        // Sammlung der selektierten Auftragsnummern
        Vector sov=getSelectedObjects();
        for(Iterator iter=sov.iterator();iter.hasNext();){
            DisplayTask dt=(DisplayTask) iter.next();
            // The HashSet only finds a match if LongPunkt compares equal by its two values.
            hs.add(new LongPunkt(dt.ivTask.ivIssueMillis,dt.ivTask.ivIssuerID));
        }
        // Tatsaechliches Hinzunehmen in die Selektion
        DisplayTask dt;
        // Built from ivObjects, so the new selection follows table order and still contains the
        // originally selected rows.
        Vector toSelect=new Vector();
        for(Iterator taskIter=ivObjects.iterator();taskIter.hasNext();){
            dt=(DisplayTask) taskIter.next();
            if(hs.contains(new LongPunkt(dt.ivTask.ivIssueMillis,dt.ivTask.ivIssuerID))){
                toSelect.add(dt);
            }
        }
        // Hands the complete target set over in one call instead of adding rows one at a time.
        adjustSelection(toSelect);
    }

	/**
	 * Lets columns not handled by this model be rendered through writeGeneralElement at the end of
	 * writeTheCodedElement.
	 */
	public boolean wantsGeneralColumns(){
		return true;
	}

	public void displayMice(){
		// Shows the mice derived from the current selection in a mouse table, with both title
		// texts from Babel.
		TableFrameMouse.displayMice(
			getTheImplicitlySelectedMice(),Babel.get("TASKMICE"),Babel.get("TASK"));
	}

    public Vector getTheImplicitlySelectedMice(){
        // The mouse set is worked out by TaskExtended from the selected DisplayTask rows.
        return TaskExtended.getTheImplicitlySelectedMice(getSelectedObjects());
    }

    /**
     * Resolves the row's mouse or cage once, sets foreground and font, then fills the label for
     * one column; mouse and cage columns delegate to the matching MTMouse or MTCage writer.
     */
    public void writeTheCodedElement(MausoleumTableLabel label,Object obj,String colName,boolean isForFilterSplit){
        DisplayTask displayTask=(DisplayTask)obj;

        Mouse  mouse =null;
        Cage   cage  =null;
        IDObject ido=null;

        // Rechte
        boolean maytouch=true;
        // Mouse rights come from itsMine(null) and cage rights from isTouchable; ido keeps
        // whichever object was found for the general-column fallback.
        if(displayTask.ivTask.ivObjectType == 1 || displayTask.ivTask.ivObjectType == 0){
          mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                displayTask.ivTask.ivObjectID,
                                                displayTask.getString("IDO_GROUP",""),
                                                null,
                                                true);
          ido=mouse;
          if(mouse != null){ maytouch=mouse.itsMine(null); }
        }
        else
        if(displayTask.ivTask.ivObjectType == 2){
          cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                displayTask.ivTask.ivObjectID,
                                                displayTask.getString("IDO_GROUP",""),
                                                null,
                                                true);
             ido=cage;
          if(cage != null){ maytouch=cage.isTouchable(); }
        }

        // The ownership colour is set first, so a coloured column branch that sets its own
        // foreground overrides it for that cell.
        setForegroundAccordingToOwnership(label,maytouch);
        // Only unfinished tasks pass true to getTableFont, so open and finished tasks are drawn in
        // different fonts.
        if(displayTask.ivTask.isFinished()){
            label.setFont(FontManager.getTableFont(false,ivUseDefaultFontSize,ivZoom));
        }else{
            label.setFont(FontManager.getTableFont(true,ivUseDefaultFontSize,ivZoom));
        }

        // Mice show their eartag text and cages their cage number; a row whose object was not
        // found leaves the label unchanged.
        if(colName.equals(STR_EARTAG)){
            if(mouse != null){
                label.setHorizontalAlignment(SwingConstants.RIGHT);
                label.setText(mouse.getCLLWEartagString("?",true,true));
            }
            else{
                if(cage  != null){
                    MTCage.writeCageNumber(label,cage);
                }
            }
        }
        else
        if(colName.equals(STR_DATE)){
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setText(displayTask.ivTask.getDateTime());
            // Colour applies only when the column is switched on; the white start value is always
            // replaced by one of the two branches.
            if(ivColouredColumns.contains(colName)){
                Color c=Color.white;
                if(!displayTask.ivTask.isFinished()){
                    // Open tasks are tinted by their minimum day count relative to today, the same
                    // value the date sort key uses.
                    c=TaskColor.getBackgroundByTaskDays(displayTask.ivTask.getMinimumDays(MyDate.HEUTE));
                }
                else{
                    c=TaskColor.getFinishedTaskBackground();
                }
                label.setBackground(c);
                // The foreground is chosen from the background so that the text stays readable on
                // any tint.
                label.setForeground(ColorManager.getForegroundColorForBackground(c));
            }
        }
        else
        if(colName.equals(STR_DESCR)){
            // The colour is set before the text, and the description is built from the row group
            // and the task's extra object.
            if(ivColouredColumns.contains(colName)){
                Color c=displayTask.ivTask.getColor(displayTask.getString("IDO_GROUP",""));
                label.setBackground(c);
                label.setForeground(ColorManager.getForegroundColorForBackground(c));
            }
            label.setHorizontalAlignment(SwingConstants.LEFT);
            String s=displayTask.ivTask.getDescription(
                displayTask.getString("IDO_GROUP",""),
                true,
                displayTask.ivTask.ivExtraObject);
            label.setText(s);
        }
        else
        if(colName.equals(STR_ISSUER)){
            // The issuer's group is derived from the task and the row's IDO_GROUP, while performer
            // and favourite use groups stored on the task itself.
            setUserNameInLabel(
                label,
                displayTask.ivTask.getIssuerGroup(displayTask.getString("IDO_GROUP","")),
                displayTask.ivTask.ivIssuerID,
                ivColouredColumns.contains(colName));
        }
        else
        if(colName.equals(STR_ISSUE_DATE)){
            // Issue and perform dates are passed to setDateInLabel as raw millis.
            setDateInLabel(label,displayTask.ivTask.ivIssueMillis);
        }
        else
        if(colName.equals(STR_PERFORMER)){
            setUserNameInLabel(
                 label,
                 displayTask.ivTask.ivErledigerGroup,
                 displayTask.ivTask.ivErledigerID,
                 ivColouredColumns.contains(colName));
        }
        else
        if(colName.equals(STR_PERFORM_DATE)){
            setDateInLabel(label,displayTask.ivTask.ivFinishMillis);
        }
        else
        if(colName.equals(STR_STATUS)){
            label.setText(displayTask.ivTask.getStatusString());
        }
        else
        if(colName.equals(STR_DETAILS)){
            String details=displayTask.ivTask.ivDetails;
            // A null details or comment field is shown as an empty cell.
            label.setText(details==null ? "" : details);
        }
        else
        if(colName.equals(STR_COMMENT)){
            String comment=displayTask.ivTask.ivComment;
            label.setText(comment==null ? "" : comment);
        }
        else
        if(colName.equals(STR_FAVORIT)){
            setUserNameInLabel(
                 label,
                 displayTask.ivTask.ivFavoritGroup,
                 displayTask.ivTask.ivFavoritID,
                 ivColouredColumns.contains(colName));
        }
		else
        if(colName.equals(STR_TASKID)){
            // The task ID is the issue millis printed as a number, right-aligned like the eartag.
            label.setText(Long.toString(displayTask.ivTask.ivIssueMillis));
            label.setHorizontalAlignment(SwingConstants.RIGHT);
        }
		else
        if(colName.equals(STR_CAGE))   {
            if(mouse!=null)
              { MTMouse.writeCage(label,mouse,colName,ivColouredColumns,isForFilterSplit); }
            else {
              if(cage!=null)
                { MTCage.writeCageNr  (label,cage,colName,ivColouredColumns,isForFilterSplit); }
            }
        }
        else if(colName.equals(STR_RACK)){
            if(mouse!=null)
              { MTMouse.writeRack   (label,mouse,colName,ivColouredColumns); }
            else {
              if(cage!=null)
                { MTCage.writeRack    (label,cage,colName,ivColouredColumns); }
            }
        }
        else
		if(colName.equals(STR_RACK_POS)){
            if(mouse!=null)
			  { MTMouse.writeRackPos(label,mouse,colName,ivColouredColumns); }
            else {
			  if(cage!=null)
               { MTCage.writeRackPos (label,cage,colName,ivColouredColumns); }
            }
		}
        else
		if(colName.equals(STR_RACK_AND_POS)){
            if(mouse!=null)
			  { MTMouse.writeRackAndPos(label,mouse,colName,ivColouredColumns); }
            else
			  if(cage!=null)
			  { MTCage.writeRackAndPos (label,cage,colName,ivColouredColumns); }
		}
        else
        if(colName.equals(STR_ROOM))   {
			if(mouse!=null)
			{ MTMouse.writeRoom(label,mouse,colName,ivColouredColumns); }
			else {
			if(cage!=null)
			{ MTCage.writeRoom(label,cage,colName,ivColouredColumns); }
			}
        }
        else
        if(colName.equals(STR_LINE))   {
            if(mouse!=null){
                MTMouse.writeLine(label,mouse,colName,ivColouredColumns);
            } else {
                label.setText("");
            }
        }else{
            // Any other column is rendered generically, but only when the underlying object was
            // found; otherwise the label is left untouched.
            if(ido!=null) {
              super.writeGeneralElement(label,ido,colName,isForFilterSplit);
            }
        }
    }

    /**
     * ID -1 shows " System "; a positive ID is looked up as a user of the given group; 0 and other
     * negative IDs leave the label untouched.
     */
    private void setUserNameInLabel(MausoleumTableLabel label,String group,long id,boolean withcolor){
        if(id==-1){
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setText(" System ");
        }
        else
        if(id>0){
            // The group must be non-null here, because it is compared with
            // UserManager.getFirstGroup below.
            User user=(User)ObjectStore.getObjectDeadOrAlive(6,
                                                  id,
                                                  group,
                                                  null,true);
            if(user!=null){
                label.setHorizontalAlignment(SwingConstants.LEFT);
                String uname=user.getName();
                // Users outside the first group get their group appended, e.g. user Alice in group
                // B shows as "Alice [B]".
                if(!group.equals(UserManager.getFirstGroup())){uname+=" ["+group+"]";}
                label.setText(uname);
                // The background comes from the user's USR_COLOR only when colouring is on and the
                // user has a colour set.
                if(withcolor){
                    Color col=(Color)user.get("USR_COLOR");
                    if(col!=null){
                        label.setBackground(col);
                        label.setForeground(ColorManager.getForegroundColorForBackground(col));
                    }
                }
            }
            else{
                // A missing user only logs an error; the cell keeps whatever text it already had.
                Log.error("setUserNameInLabel: User "+id+" from group "+group+" not found for task.",null,this);
            }
        }
    }

    /**
     * Same rules as setUserNameInLabel but returns the text for sorting, so sort keys match the
     * shown names; defVal is returned for 0, other negative IDs or a user that was not found.
     */
    private String getUserString(String group,long id,String defVal){
        if(id==-1){
            return " System ";
        }
        else
        if(id>0){
            User user=(User)ObjectStore.getObjectDeadOrAlive(6,
                                                             id,
                                                             group,
                                                             null,true);
            if(user!=null){
                if(!group.equals(UserManager.getFirstGroup())){return user.getName()+" ["+group+"]";}
                else                              {return user.getName();}
            }
        }
        return defVal;
    }

    /**
     * Writes one sort key per row into slot pos of each entry's ivVals; a column with no matching
     * branch leaves that slot unchanged.
     */
    public void fillSortVector(Vector mses,String column,int pos){
        // START, END and FKEY take their values from the row's underlying IDObject and give null
        // when there is none; they are handled even though SORTABLES does not list them.
        if(column.equals("START")){
            MultiSortEntry mse;
            IDObject ido;
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                ido=mt.getUnderlying();
                mse.ivVals[pos]=ido==null ? null : MultiSortEntry.getComp(ido.get("IDO_START_DATE"));
            }
        }
        else
        if(column.equals("END")){
            MultiSortEntry mse;
            IDObject ido;
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                ido=mt.getUnderlying();
                mse.ivVals[pos]=ido==null ? null : MultiSortEntry.getComp(ido.get("IDO_END_DATE"));
            }
        }
        else
        if(column.equals("FKEY")){
            MultiSortEntry mse;
            IDObject ido;
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                ido=mt.getUnderlying();
                mse.ivVals[pos]=ido==null ? null : MultiSortEntry.getComp(ido.get("IDO_FKEY"));
            }
        }
        else
        if(column.equals("GROUP")){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                // Unlike the lookups elsewhere, a missing group yields null here, not an empty
                // string.
                mse.ivVals[pos]=mt.getString("IDO_GROUP",null);
            }
        }
        else
        if(column.equals("ID")){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                // Sorts by raw object ID whatever the object type, so mouse IDs and cage IDs are
                // mixed in one order.
                mse.ivVals[pos]=new Long(mt.ivTask.ivObjectID);
            }
        }
        else
        if(column.equals(STR_EARTAG)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                Mouse  mouse=null;
                Cage   cage=null;
                // Stays -1 when no object is found or the type is neither mouse nor cage; mice
                // without MOS_EARTAG get 0 and cages use their number.
                int    et=-1;
                if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                                  mt.ivTask.ivObjectID,
                                                                  mt.getString("IDO_GROUP",""),
                                                                  null,
                                                                  true);
                    if(mouse != null){ et=mouse.getInt("MOS_EARTAG",0); }
                }
                else
                if(mt.ivTask.ivObjectType == 2){
                    cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                                mt.ivTask.ivObjectID,
                                                                mt.getString("IDO_GROUP",""),
                                                                null,
                                                                true);
                    if(cage != null){ et=cage.getIntNumber(); }
                }
                mse.ivVals[pos]=new Integer(et);
            }
        }
        else
        if(column.equals(STR_DATE)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                // Sorts by the minimum day count relative to today, not by the date text shown in
                // the cell.
                mse.ivVals[pos]=new Integer(mt.ivTask.getMinimumDays(MyDate.HEUTE));
            }
        }
        else
        if(column.equals(STR_DESCR)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=mt.ivTask.getDescriptionOhneKlammer(mt.getString("IDO_GROUP",""));
            }
        }
        else
        if(column.equals(STR_STATUS)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                // Sorts by the numeric status code, so the order follows the codes and not the
                // translated status text.
                mse.ivVals[pos]=new Integer(mt.ivTask.ivStatus);
            }
        }
        else
        if(column.equals(STR_ISSUE_DATE)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=new Long(mt.ivTask.ivIssueMillis);
            }
        }
        else
        if(column.equals(STR_PERFORM_DATE)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=new Long(mt.ivTask.ivFinishMillis);
            }
        }
        else
        if(column.equals(STR_COMMENT)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                // Comment and details are wrapped by MultiSortEntry.getComp, like the other
                // free-text keys.
                mse.ivVals[pos]=MultiSortEntry.getComp(mt.ivTask.ivComment);
            }
        }
        else
        if(column.equals(STR_DETAILS)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask    mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=MultiSortEntry.getComp(mt.ivTask.ivDetails);
            }
        }
        else
        if(column.equals(STR_ISSUER)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                // The empty default puts unresolved issuers under one shared key; an issuer ID of
                // -1 sorts under the text " System ".
                mse.ivVals[pos]=getUserString(
                                    mt.ivTask.getIssuerGroup(mt.getString("IDO_GROUP","")),
                                    mt.ivTask.ivIssuerID,
                                    "");
            }
        }
        else
        if(column.equals(STR_FAVORIT)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=getUserString(
                                    mt.ivTask.ivFavoritGroup,
                                    mt.ivTask.ivFavoritID,
                                    "");
            }
        }
        else
        if(column.equals(STR_PERFORMER)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                mse.ivVals[pos]=getUserString(
                                    mt.ivTask.ivErledigerGroup,
                                    mt.ivTask.ivErledigerID,
                                    "");
            }
        }
        else
        if(column.equals(STR_TASKID)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                // Same key as the issue date column, because the task ID is the issue millis.
                mse.ivVals[pos]=new Long(mt.ivTask.ivIssueMillis);
            }
        }
        else
		if(column.equals(STR_CAGE)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                Cage cage=null;
                if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null){ cage=mouse.getActCage(); }
                }
                else if(mt.ivTask.ivObjectType == 2) {
              		cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                }
                // For mice the key is the number of the current cage; a row with no cage gets
                // null.
                mse.ivVals[pos]= cage==null ? null : new Integer(cage.getIntNumber());
            }
        }
        else
		if(column.equals(STR_RACK)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                String rackName=null;
				if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null){ rackName=mouse.getRackName(); }
                }
                else
                if(mt.ivTask.ivObjectType == 2){
                  Cage cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                  if(cage!=null){
                    rackName=cage.getRackName();
                  }
                }
                // A rack name of null is stored as null when the object or its rack is missing.
                mse.ivVals[pos]=rackName;
            }
        }
		else
		if(column.equals(STR_RACK_POS)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                RackPos     rp=null;
                if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null){ rp=mouse.getRackPos(); }
                }
                else
                if(mt.ivTask.ivObjectType == 2){
                  Cage cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                  if(cage!=null){
                    // Cages read their position from the CAG_POS attribute, while mice ask for it
                    // directly.
                    rp=(RackPos)cage.get("CAG_POS");
                  }
                }
                // The key is the position's integer sort value, or null without a position.
                mse.ivVals[pos]=(rp!=null ? new Integer(rp.getSortValue()) : null);
            }
        }
        else
		if(column.equals(STR_RACK_AND_POS)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                String rackName=null;
                RackPos     rp=null;
                if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null)
                    { rp=mouse.getRackPos(); rackName=mouse.getRackName(); }
                }
                else
                if(mt.ivTask.ivObjectType == 2){
                  Cage cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                  if(cage!=null){
                    rp=(RackPos)cage.get("CAG_POS");
                    rackName=cage.getRackName();
                  }
                }

                // Built as rack name followed by the position sort value, e.g. rack "A" with value
                // 12 gives "A12"; a null rack name becomes the text "null" in the key.
                mse.ivVals[pos]=(rp!=null ?
                                 MultiSortEntry.getComp(rackName+rp.getSortValue()) :
                                 null
                                );
            }
        }
        else
		if(column.equals(STR_ROOM)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                String roomName=null;
                if(mt.ivTask.ivObjectType == 1 || mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null){ roomName=mouse.getRoomName(); }
                }
                else
                if(mt.ivTask.ivObjectType == 2){
                  Cage cage=(Cage)ObjectStore.getObjectDeadOrAlive(2,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                  if(cage!=null){
                    roomName=cage.getRoomName();
                  }
                }
                // Null when the object or its room is missing, just as for rack names.
                mse.ivVals[pos]=roomName;
            }
        }
        else
        if(column.equals(STR_LINE)){
            for(Iterator iterator=mses.iterator();iterator.hasNext();){
                MultiSortEntry mse=(MultiSortEntry)iterator.next();
                DisplayTask mt=(DisplayTask)mse.ivObject;
                String lineName=null;
                if(mt.ivTask.ivObjectType == 1 ||
                   mt.ivTask.ivObjectType == 0){
                    Mouse mouse=(Mouse)ObjectStore.getObjectDeadOrAlive(1,
                                                          mt.ivTask.ivObjectID,
                                                          mt.getString("IDO_GROUP",""),
                                                          null,true);
                    if(mouse!=null){
                        Line line=mouse.getLine();
                        if(line!=null){
                            lineName=line.getBrowseName();
                        }
                    }
                }
                // Only mouse rows can get a line name; all other rows sort under null.
                mse.ivVals[pos]=lineName;
            }
        }
    }

    public SplitFilterObject getSFO(String colKennung,String val){
        // For eartag and cage the split key is the integer before the first dash, e.g. "12 - B"
        // gives 12.
        if(colKennung.equals(STR_EARTAG) || colKennung.equals(STR_CAGE)){
            Integer key=new Integer(0);
            try {
            int ind=val.indexOf("-");
            if(ind!=-1){
                key=new Integer(val.substring(0,ind).trim());
            }
            } catch(Exception e){
            }
            return new SplitFilterObject(val,val,key);
        }else{
            return super.getSFO(colKennung,val);
        }
    }
    

    public void handleNewObject(IDObject obj){
        // New objects are passed to TaskTreeNode instead of being added to this model's rows here.
        TaskTreeNode.handleNewObject(obj);
    }

    public void objectLeftServiceRoom(int objectTyp,String group,HashSet objectIDs){
        // Forwarded only on a service caretaker client; on any other client the notice is ignored.
        if(MausoleumClient.isServiceCaretaker()){
            TaskTreeNode.objectLeftServiceRoom(objectTyp,group,objectIDs);
        }
    }

}
