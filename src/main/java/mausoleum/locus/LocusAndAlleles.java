/*
 * Pairs a locus ID with its allele strings and converts such pairs to and from text, display
 * strings and Java serialization. The transport format has two levels. A single pair is its ID
 * followed by '|' and each allele Base64-encoded. A whole array is the '|'-joined Base64 of those
 * pair strings, so nested separators never clash. Static helpers add, look up and copy entries in
 * arrays keyed by locus ID. Display methods fetch the Locus from ObjectStore for its name and
 * aliases, and use mustIInvertAlleles to order two alleles before printing them.
 */
package mausoleum.locus;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.main.ProcessDefinition;

/**
 * Instances are mutable and their fields are public, so the static helpers read them directly;
 * addAllel and removeAllel replace ivAllele with a new array instead of changing the old one in
 * place.
 */
public class LocusAndAlleles implements Externalizable {
	static final long serialVersionUID = -871764367526504937L;

	/**
	 * Printed by getAlleleString when ivAllele is null.
	 */
	public static String NO_ALLEL = "?/?";

	/**
	 * Written first by writeExternal; readExternal only fills the fields when the stored value
	 * equals this one.
	 */
	private static final int VERSION = 1;
	/**
	 * Stays -1 until a constructor or readExternal sets it; the array helpers match entries by
	 * this ID alone.
	 */
	public long ivLocusID = -1;
	/**
	 * Null rather than empty when no non-null allele was given; equals treats null and a
	 * zero-length array as equal.
	 */
	public String[] ivAllele = null;

	/**
	 * Each element's own transport string is Base64-encoded before joining, so its inner '|'
	 * separators survive: two pairs give "B64(pair1)|B64(pair2)". A null or empty array yields an
	 * empty string.
	 */
	public static String getTransportString(LocusAndAlleles[] array) {
		StringBuffer msb = new StringBuffer();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i != 0) {
					msb.append("|");
				}
				msb.append(Base64Manager.encodeBase64(array[i]
						.getTransportString()));
			}
		}
		return msb.toString();
	}

	/**
	 * Reverses getTransportString by splitting on '|', Base64-decoding each piece and passing it
	 * to the transport-string constructor; null or empty input returns null, not an empty array.
	 */
	public static LocusAndAlleles[] decodeFromTransportString(
			String transportString) {
		if (transportString != null && transportString.length() != 0) {
			Vector v = StringHelper.splitStringByAny(transportString, "|");
			LocusAndAlleles[] erg = new LocusAndAlleles[v.size()];
			for (int i = 0; i < v.size(); i++) {
				erg[i] = new LocusAndAlleles(Base64Manager
						.getDecodedString((String) v.elementAt(i)));
			}
			return erg;
		} else
			return null;
	}

	/**
	 * Diese Methode fügt das angegebene neue Element zum Array. Zurückzugeben
	 * ist ein Array das alle Elemente von laaArray enthält, plus das neue
	 * Element. Ist der Locus schon enthalten, wird das ursprüngliche Array
	 * zurückgegeben.
	 * 
	 * @param laa -
	 *            das neue Element
	 * @param laaArray -
	 *            das ursprüngliche Array
	 * @return Das geänderte Array.
	 */
	public static LocusAndAlleles[] addToArray(LocusAndAlleles laa,
			LocusAndAlleles[] laaArray) {
		if (laa != null) {
			if (laaArray == null) {
				return new LocusAndAlleles[] { laa };
			} else {
				boolean schonda = false;
				loop: for (int i = 0; i < laaArray.length; i++) {
					// A duplicate is recognised by locus ID only, so the same locus with other
					// alleles is still rejected.
					if (laaArray[i].ivLocusID == laa.ivLocusID) {
						schonda = true;
						break loop;
					}
				}
				if (schonda) {
					// The alert appears only in a client process; otherwise the duplicate is just
					// ignored and the old array returned.
					if (ProcessDefinition.isClient()) {
						Alert.showAlert(Babel.get("LOCUSALREADYUSED"), true);
					}
					return laaArray;
				} else {
					// A new array is built so the caller's array is left as it was; e.g. two
					// entries plus laa give three, with laa at index 2.
					LocusAndAlleles[] neuLineLoci = new LocusAndAlleles[laaArray.length + 1];
					for (int j = 0; j < laaArray.length; j++) {
						neuLineLoci[j] = laaArray[j];
					}
					neuLineLoci[neuLineLoci.length - 1] = laa;
					return neuLineLoci;
				}
			}
		} else {
			return laaArray;
		}
	}

	/**
	 * Returns the element already stored under laa's locus ID, not laa itself; null when either
	 * argument is null or nothing matches.
	 */
	public static LocusAndAlleles findElement(LocusAndAlleles laa,
			LocusAndAlleles[] laaArray) {
		if (laaArray != null && laa != null) {
			for (int i = 0; i < laaArray.length; i++) {
				if (laaArray[i].ivLocusID == laa.ivLocusID) {
					return laaArray[i];
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Joins each entry's toGenotypeString with ';' in array order, writing '?' for a null entry;
	 * e.g. entries A, null, B give "A;?;B".
	 */
	public static String getGenotypeString(LocusAndAlleles[] lalArray,
			String group) {
		StringBuffer msb = new StringBuffer();
		for (int i = 0; i < lalArray.length; i++) {
			if (i != 0) {
				msb.append(";");
			}
			if (lalArray[i] == null)
				msb.append("?");
			else
				msb.append(lalArray[i].toGenotypeString(group));
		}
		return msb.toString();
	}

	/**
	 * Same search as findElement, but by a raw ID; null for a null array or no match.
	 */
	public static LocusAndAlleles findLocusAndAlleles(
			LocusAndAlleles[] lalArray, long locusID) {
		if (lalArray != null) {
			for (int i = 0; i < lalArray.length; i++) {
				if (lalArray[i].ivLocusID == locusID) {
					return lalArray[i];
				}
			}
			return null;
		} else
			return null;
	}

	/**
	 * Returns true when allele1 should be printed second. The symbols '+', '-' and '?' go after
	 * ordinary alleles: '+' as first always moves back, '-' moves back unless the second is '+',
	 * '?' unless the second is '+' or '-'. All other pairs are decided by their indices from
	 * locus.getIndexOfAllel, equal indices keeping the order. E.g. ("+", "x") gives true, so
	 * getAlleleString prints x/+.
	 */
	public static boolean mustIInvertAlleles(String allele1, String allele2,
			Locus locus) {
		// "+", "-" und "?" werden nach hinten sortiert
		if (allele1.equals("+"))
			return true;
		if (allele1.equals("-") && (!allele2.equals("+")))
			return true;
		if (allele1.equals("?") && (!allele2.equals("-")) && (!allele2.equals("+")))
			return true;
		// Es liegen jetzt wohl nur noch Allele vor, die jeweils mit ihrem
		// Index im Array interpretiert werden können.
		int index0 = locus.getIndexOfAllel(allele1, Integer.MAX_VALUE);
		int index1 = locus.getIndexOfAllel(allele2, Integer.MAX_VALUE);
		if (index0 > index1) {
			return true;
		}
		return false;
	}

	/**
	 * Each copy goes through the (long, String[]) constructor, which builds a fresh allele array
	 * and drops null alleles, so later changes to a copy's array do not reach the original.
	 */
	public static LocusAndAlleles[] createCopy(LocusAndAlleles[] orig) {
		if (orig != null) {
			LocusAndAlleles[] erg = new LocusAndAlleles[orig.length];
			for (int i = 0; i < orig.length; i++) {
				erg[i] = new LocusAndAlleles(orig[i].ivLocusID,
						orig[i].ivAllele);
			}
			return erg;
		} else
			return null;
	}

	/**
	 * Produces "[{...}, {...}]" from each element's toString; a null array prints as "[]".
	 */
	public static String toString(LocusAndAlleles[] orig) {
		StringBuilder msb = new StringBuilder();
		msb.append("[");
		if (orig != null) {
			for (int i = 0; i < orig.length; i++) {
				if (i != 0) {
					msb.append(", ");
				}
				msb.append(orig[i].toString());
			}
		}
		msb.append("]");
		return msb.toString();
	}

	public LocusAndAlleles() {
	}

	public LocusAndAlleles(long locusID) {
		ivLocusID = locusID;
	}

	/**
	 * A null allel is dropped by the array constructor, so new LocusAndAlleles(id, null) leaves
	 * ivAllele null.
	 */
	public LocusAndAlleles(long locusID, String allel1) {
		this(locusID, new String[] { allel1 });
	}

	public LocusAndAlleles(long locusID, String allel1, String allel2) {
		this(locusID, new String[] { allel1, allel2 });
	}

	/**
	 * Copies the vector's strings in order without dropping nulls, unlike the String[]
	 * constructor.
	 */
	public LocusAndAlleles(Locus locus, Vector alleles) {
		ivLocusID = locus.getID();
		ivAllele = new String[alleles.size()];
		for (int i = 0; i < alleles.size(); i++) {
			ivAllele[i] = (String) alleles.elementAt(i);
		}
	}

	/**
	 * Null entries are skipped; e.g. {"a", null, "b"} becomes {"a", "b"}, and an input with no
	 * non-null entries leaves ivAllele null instead of an empty array.
	 */
	public LocusAndAlleles(long locusID, String[] allele) {
		ivLocusID = locusID;
		Vector v = new Vector();
		if (allele != null) {
			for (int i = 0; i < allele.length; i++) {
				if (allele[i] != null) {
					v.addElement(allele[i]);
				}
			}
		}
		if (!v.isEmpty()) {
			ivAllele = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				ivAllele[i] = (String) v.elementAt(i);
			}
		}
	}

	/**
	 * Parses getTransportString() output: the first '|' field is the decimal ID and each later
	 * field a Base64 allele. On any exception the error is logged and the fields stay as far as
	 * they got; e.g. a non-numeric first field leaves ivLocusID at -1 and ivAllele null.
	 */
	public LocusAndAlleles(String transportString) {
		if (transportString != null && transportString.length() != 0) {
			Vector v = StringHelper.splitStringByAny(transportString, "|");
			try {
				ivLocusID = Long.parseLong((String) v.elementAt(0));
				v.removeElementAt(0);
				if (!v.isEmpty()) {
					ivAllele = new String[v.size()];
					for (int i = 0; i < v.size(); i++) {
						ivAllele[i] = Base64Manager
								.getDecodedString((String) v.elementAt(i));
					}
				}
			} catch (Exception e) {
				Log.error("Problem bei Konstruktor LocusAndAlleles: TransportString: " +
						transportString, e, LocusAndAlleles.class);
			}
		}
	}

	/**
	 * Returns "?" when ObjectStore yields no Locus for this ID and group.
	 */
	public static String getLocusName(String group, long locusID) {
		Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14,
				locusID, group, null, false);
		if (locus != null)
			return locus.getName();
		else
			return "?";
	}

	/**
	 * Looks up the Locus the same way as getLocusName; if none is found, the static method falls
	 * back to the raw allele strings.
	 */
	public String getAlleleString(String group) {
		Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14,
				ivLocusID, group, null, false);
		return getAlleleString(locus);
	}

	public String getAlleleString(Locus locus) {
		return getAlleleString(locus, ivAllele);
	}

	/**
	 * One allele prints as its alias. Two alleles with a known locus are ordered by
	 * mustIInvertAlleles and joined with '/'. Any other count, or two alleles without a locus, are
	 * joined with '/' in stored order, using aliases only when a locus exists. E.g. {"+", "x"}
	 * prints alias(x)/alias(+). A null array gives NO_ALLEL, a zero-length array an empty string.
	 */
	public static String getAlleleString(Locus locus, String[] allele) {
		StringBuffer msb = new StringBuffer();
		if (allele != null) {
			if (allele.length == 1)
				msb.append(locus != null ? locus.getAlias(allele[0]) : allele[0]);
			else if (allele.length == 2 && (locus != null)) {
				String first = allele[0];
				String second = allele[1];
				if (mustIInvertAlleles(first, second, locus)) {
					msb.append(locus.getAlias(second)).append("/").append(
							locus.getAlias(first));
				} else {
					msb.append(locus.getAlias(first)).append("/").append(
							locus.getAlias(second));
				}
			} else {
				for (int i = 0; i < allele.length; i++) {
					if (i != 0) {
						msb.append("/");
					}
					msb.append(locus != null ? locus.getAlias(allele[i]) : allele[i]);
				}
			}
		} else
			msb.append(NO_ALLEL);
		return msb.toString();
	}

	public String toString() {
		StringBuilder msb = new StringBuilder();
		msb.append("{Locus ID:").append(ivLocusID).append(" Alleles:[");
		if (ivAllele != null && ivAllele.length != 0) {
			for (int i = 0; i < ivAllele.length; i++) {
				if (i != 0)
					msb.append(", ");
				msb.append(ivAllele[i]);
			}
		}
		msb.append("]}");
		return msb.toString();
	}

	/**
	 * Locus name and allele string are appended with no separator between them.
	 */
	public String toGenotypeString(String group) {
		StringBuffer msb = new StringBuffer();
		msb.append(getLocusName(group, ivLocusID));
		msb.append(getAlleleString(group));
		return msb.toString();
	}

	/**
	 * Liefert den Genotyp als HTML: Locusname kursiv, Allele fett.
	 */
	public String toGenotypeStringMultiFont(String group) {
		// Opens the HTML with the italic tag so the locus name is italic; the allele string is
		// wrapped in bold.
		StringBuffer msb = new StringBuffer("<html><i>");
		msb.append(getLocusName(group, ivLocusID)).append("</i> <b>");
		msb.append(getAlleleString(group)).append("</b></html>");
		return msb.toString();
	}

	/**
	 * Inverse of the transport-string constructor; only alleles are Base64-encoded, since the
	 * decimal ID cannot contain '|'.
	 */
	public String getTransportString() {
		StringBuffer msb = new StringBuffer();
		msb.append(ivLocusID);
		if (ivAllele != null) {
			for (int i = 0; i < ivAllele.length; i++) {
				msb.append("|").append(
						Base64Manager.encodeBase64(ivAllele[i]));
			}
		}
		return msb.toString();
	}

	/**
	 * Uses String.equals, so a null argument never matches.
	 */
	public boolean isAllelContained(String allel) {
		if (ivAllele != null) {
			for (int i = 0; i < ivAllele.length; i++) {
				if (ivAllele[i].equals(allel))
					return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addAllel(String allel) {
		if (ivAllele != null) {
			String[] neu = new String[ivAllele.length + 1];
			for (int i = 0; i < ivAllele.length; i++) {
				neu[i] = ivAllele[i];
			}
			neu[neu.length - 1] = allel;
			ivAllele = neu;
		} else {
			ivAllele = new String[1];
			ivAllele[0] = allel;
		}
	}

	/**
	 * Only the first occurrence is dropped: {"a","b","a"} minus "a" gives {"b","a"}. Removing the
	 * last remaining allele sets the field to null, matching the constructors.
	 */
	public void removeAllel(String allel) {
		if (ivAllele != null && isAllelContained(allel)) {
			if (ivAllele.length != 1) {
				int col = 0;
				boolean removed = false;
				// The result is always one element shorter: only the first match is left out.
				String[] neu = new String[ivAllele.length - 1];
				for (int i = 0; i < ivAllele.length; i++) {
					if (removed || !ivAllele[i].equals(allel)) {
						neu[col++] = ivAllele[i];
					} else {
						removed = true;
					}
				}
				ivAllele = neu;
			} else
				ivAllele = null;
		}
	}

	/**
	 * One allele, or two equal ones, count as homozygous; null, zero-length or three or more
	 * alleles give false.
	 */
	public boolean isHomozygous() {
		if (ivAllele != null) {
			if (ivAllele.length == 1)
				return true;
			else if (ivAllele.length == 2) {
				return ivAllele[0].equals(ivAllele[1]);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Equal when the locus IDs match and the allele arrays hold equal strings in the same order,
	 * so {"a","b"} and {"b","a"} differ.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof LocusAndAlleles) {
			LocusAndAlleles l = (LocusAndAlleles) obj;
			if (ivLocusID != l.ivLocusID) {
				return false;
			}
			return compareObjectArrays(ivAllele, l.ivAllele);
		} else
			return false;
	}

	/**
	 * A null array equals a zero-length one; otherwise lengths and each element must match.
	 */
	private static boolean compareObjectArrays(Object[] first, Object[] second) {
		if (first == null && second == null)
			return true;
		if (first == null) {
			if (second.length == 0) {
				return true;
			} else
				return false;
		}
		if (second == null) {
			if (first.length == 0) {
				return true;
			} else
				return false;
		}
		if (first.length != second.length) {
			return false;
		}
		for (int i = 0; i < first.length; i++) {
			if (!first[i].equals(second[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The write order (version, ID, allele array) must stay in step with readExternal.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(VERSION);
		out.writeLong(ivLocusID);
		out.writeObject(ivAllele);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// For any other version nothing more is read, and the object keeps its default values.
		int version = in.readInt();
		if (version == VERSION) {
			ivLocusID = in.readLong();
			ivAllele = (String[]) in.readObject();
		}
	}
}
