/*
 * Static helpers read a mouse's MOS_MRESULTS vector and look only at results with experiment ID
 * -46. They give the latest such date, the transfer that best fits a delivery date, and whether a
 * date falls inside a transfer's window.
 */
package mausoleum.result.embryotransfer;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.mouse.transgenics.Transgenics;
import mausoleum.result.MResult;
import mausoleum.util.InstallationType;

public class EmbryoTransfer {
	
	/**
	 * True only for a mouse installation where TierSchutz or Transgenics reports embryo transfer.
	 */
	public static boolean useEmbryoTransfer() {
		if (InstallationType.isMouse() && 
			(TierSchutz.hasEmbryoTransfer() ||
			Transgenics.hasEmbryoTransfer()))
			return true;
		else
			return false;
	}
	
	public static int getDateOfLastEmbryoTransfer(Mouse maus) {
		// Stays Integer.MIN_VALUE when the mouse has no results or none with this ID; otherwise it
		// becomes the largest date found.
		int date = Integer.MIN_VALUE;
		Vector results = (Vector)maus.get("MOS_MRESULTS");
		if (results != null) {
			Iterator iterator = results.iterator();
			while (iterator.hasNext()) {
				MResult mres = (MResult)iterator.next();
				if (mres.getExperimentID() == -46L) {
					if (date == Integer.MIN_VALUE)
						date = mres.ivDate;
					else {
						if (mres.ivDate > date)
							date = mres.ivDate;
					}
				}
			}
			return date;
		} else
		  return date;
	}
	
	public static MResult findMatchingEmbryoTransfer(Mouse mouse, int deliveryDate) {
		MResult res = null;
		MResult hilfsres = null;
		Vector results = (Vector)mouse.get("MOS_MRESULTS");
		if (results != null) {
			Iterator iterator = results.iterator();
			while (iterator.hasNext()) {
				MResult mres = (MResult)iterator.next();
				if (mres.getExperimentID() == -46L) {
					// The first transfer 16 to 28 before delivery wins; without one, the first
					// transfer 10 to 34 before delivery is the fallback. With transfers 30 and
					// then 20 before delivery, the first becomes the fallback and the second is
					// returned.
					int diff = deliveryDate - mres.ivDate;
					if (res == null && diff <= 28 && diff >= 16)
						res = mres;
					else
						if (res == null && hilfsres == null && 
							diff <= 34 && diff >= 10)
							hilfsres = mres;
				}
			}
		}
	  return (res != null ? res : hilfsres);					
  }

	public static boolean hasEmbryoTransferCoveringDate(Mouse mouse, int date) {
		Vector results = (Vector)mouse.get("MOS_MRESULTS");
		if (results != null) {
			Iterator iterator = results.iterator();
			while (iterator.hasNext()) {
				MResult mres = (MResult)iterator.next();
				if (mres.getExperimentID() == -46L) {
					// A date is covered from the transfer date through 28 after it, with both ends
					// included.
					if (date >= mres.ivDate && 
						date <= (mres.ivDate+28L))
						return true;
				}
			}
			return false;
		} else
		  return false;
	}

}
