/*
 * Stress-evaluation result table for the mouse inspector. It adds an RTE_EXPERIMENT column whose
 * header reads as the TYPE text and whose cell shows an evaluation label chosen from the result's
 * experiment ID; every other column is drawn by MTResult. Service caretakers also get a GROUP
 * column.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.main.MausoleumClient;
import mausoleum.result.MResultWrapper;
import mausoleum.tables.MausoleumTableModel;

public class MTSpecResLineEvalInMouseInspector extends MTResult
{

	public MausoleumTableModel getDefaultModel()
	{
		return new MTSpecResLineEvalInMouseInspector();
	}

	@Override
	public String getDisplayName()
	{
		return Babel.get("STRESS_EVALUATION");
	}

	@Override
	public int[] getWidths()
	{
		// Widths follow the column order of getDefaultColumnNames: experiment, optional group, ear
		// tag, date.
		if (MausoleumClient.isServiceCaretaker())
			return new int[] { 70, 70, 20, 50 };
		else
			return new int[] { 70, 20, 50 };
	}

	@Override
	public String[] getDefaultColumnNames()
	{
		if (MausoleumClient.isServiceCaretaker())
			return new String[] { "RTE_EXPERIMENT", "GROUP", "EARTAGSHORT", "RTE_DATE" };
		else
			return new String[] { "RTE_EXPERIMENT", "EARTAGSHORT", "RTE_DATE" };
	}

	@Override
	public void writeTheCodedElement(final MausoleumTableLabel label, final Object obj, final String colName, final boolean isForFilterSplit)
	{
		if (colName.equals("RTE_EXPERIMENT"))
		{
			String rein = "";
			MResultWrapper mresultWrapper = (MResultWrapper) obj;
			long expID = mresultWrapper.ivMresult.ivExpID;
			// Only the IDs -44, -45 and -43 map to a label; any other experiment ID leaves the
			// cell empty.
			if (expID == -44L)
				rein = Babel.get("TS_EVAL_D1_ABSETZBEURTEILUNG");
			else if (expID == -45L)
				rein = Babel.get("TS_EVAL_D1_BEURTEILUNG_EINZELTIER");
			else if (expID == -43L)
				rein = Babel.get("TS_EVAL_D1_WURFBEURTEILUNG");
			label.setText(rein);
		}
		else
			super.writeTheCodedElement(label, obj, colName, isForFilterSplit);
	}

	@Override
	public String getColumnName(final int columnIndex)
	{
		// The index and null checks keep the name lookup in range; any column not named
		// RTE_EXPERIMENT falls through to the inherited header.
		if ((ivColumnNames != null) && (columnIndex >= 0) && (columnIndex < ivColumnNames.length))
			if (ivColumnNames[columnIndex].equals("RTE_EXPERIMENT"))
				return Babel.get("TYPE");
		return super.getColumnName(columnIndex);
	}

}
