/*
 * Inspector line action that fetches line evaluation reports from the server for the selected
 * lines and shows them in a fact sheet tab. checkAction enables it when something is selected
 * within one common group. Only with withExecution does it send all selected object IDs in one
 * request, parse the answer line by line, and then either alert that no data exists or display the
 * collected reports.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.inspector.actions.line.LineAction;
import mausoleum.reports.LineEvaluationReportDeutschland1;

public class LAEvaluationReport extends LineAction
{

 public LAEvaluationReport()
 {

 }
 

 public String getBabel()
 {
  return "SHOW_LINE_EVALUATION_REPORT";
 }
 
 
 public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
 {
  // The return value reflects only whether the action is available; a failed request or an empty
  // answer still returns true after the alert.
  boolean res = !idObjects.isEmpty() && (commonGroup != null);
  if (res && withExecution)
   { 	
  	 long[] arr = new long[idObjects.size()];
  	 for (int i=0; i < arr.length; i++) arr[i] = ((IDObject)idObjects.elementAt(i)).getID();
  	 LineEvaluationReportDeutschland1.LineEvaluationReportSammlerD1 reports = null;
  	 ObjectRequest or = RequestManager.createSendAndGetAnswer(
    		 ObjectRequest.ACTION_GET_LINE_EVAL_REPORT,
    		 arr,
    		 commonGroup,
    		 null);
    if (or!= null && or.isFinished())
    	{
    		// Each non-blank line of the answer text becomes one report object.
    		Vector lines2 = StringHelper.splitStringByAny((String)or.ivObject, "\n");
    	  reports = new LineEvaluationReportDeutschland1.LineEvaluationReportSammlerD1();
    	  for (Iterator iterator = lines2.iterator(); iterator.hasNext();)
   			{
    			String line = (String) iterator.next();
    			if (line.trim().length() != 0) reports.ivReports.add(new LineEvaluationReportDeutschland1(line));	
   			}  	  
    	}
    if (reports == null || reports.ivReports.isEmpty()) Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
    else
     {
      Vector v = new Vector();
      v.add(reports);
      FactSheetFrame.showTab(UserManager.getFirstGroup(), v, Babel.get("LINE_EVALUATION_REPORT"));
     }
   }
  return res;
 }
 
}
