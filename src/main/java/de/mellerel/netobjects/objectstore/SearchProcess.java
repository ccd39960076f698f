/*
 * Runs a DataLayer search on its own thread and buffers the results, which a caller drains by
 * polling getIntermediates. The constructor swaps the request's search object for the ticket, so
 * the reply carries the ticket used for later polls.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Vector;

public class SearchProcess extends Thread {
  public final String ivTicket=new StringBuffer("SP_").append(MilliSpender.getMillis()).toString();
  private final SearchObject ivSearchObject;
  private final Vector ivResults=new Vector();
  /**
   * Cleared by commitSuicide or when run ends; once it is false, sendIntermediate discards further
   * results.
   */
  private boolean ivShouldRun=true;
  public volatile boolean ivFinished=false;

  public SearchProcess(ObjectRequest or) {
    ivSearchObject=(SearchObject)or.ivObject;
    or.ivObject=ivTicket;
  }

  public void commitSuicide() {
    ivShouldRun=false;
  }

  public boolean stillRunning() {
    return ivShouldRun;
  }

  public void run() {
    try {
      DataLayer.cvDataLayer.performSearch(ivSearchObject, this);
    } catch (Exception e) {
      Log.error("Exception while searching",e,this);
    }
    ivShouldRun=false;
    ivFinished=true;
  }

  public void sendIntermediate(Vector v) {
    if (v!=null && !v.isEmpty() && ivShouldRun) {
      synchronized (ivResults) {
        ivResults.addAll(v);
      }
    }
  }

  public void getIntermediates(ObjectRequest or) {
    // ivFinished is read before draining. Because run sets it only after the search returns, a
    // true value means this drain already holds the last results.
    boolean finished=ivFinished;
    or.ivObject=new Vector();
    synchronized (ivResults) {
      ((Vector)or.ivObject).addAll(ivResults);
      ivResults.clear();
    }
    or.ivExtraObject=new Boolean(finished);
  }

}
