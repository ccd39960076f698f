/*
 * Derives an automatic genotype for offspring from the parents' genotypes. For each autosomal
 * locus of the target line where both parents are homozygous, it records the mother's and the
 * father's allele and joins the Base64-encoded transport strings. getAutoGenotypeCommandString
 * drives the walk and calls getHomozygousAllel once per parent per locus.
 */
package mausoleum.helper;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;

public class GenotypeHelper{


	/**
	 * Returns defaultVal when auto-genotyping is off, the line ID is 0, a parent is null, the
	 * parents share no group, the line is missing or its LIN_AUTOGTOK flag is false, or no locus
	 * qualifies. Two qualifying loci give "A|B", in HashSet iteration order.
	 */
	public static String getAutoGenotypeCommandString(long targetLineID,
		Mouse father,Mouse mother,String defaultVal){


		if (DefaultManager.getAutoGenotype() && 
			(targetLineID != 0) && (father != null) && (mother != null)){

			Vector parents = new Vector();
			parents.add(father);
			parents.add(mother);

			String group = IDObject.commonGroup(parents);

			if (group != null){
				Line line = (Line)ObjectStore.getClientObject(
					7,targetLineID,group);
				if ((line != null) && line.getBoolean("LIN_AUTOGTOK",true)){
					StringBuffer msb = new StringBuffer();
					HashSet locusIDs = line.getLocusIDs();

					Iterator iter = locusIDs.iterator();
					while (iter.hasNext()){
						Long longi = (Long)iter.next();
						long locusID = longi.longValue();
						Locus locus = (Locus)ObjectStore.getClientObject(
							14,locusID,group);

						if ((locus != null) && 
							locus.getBoolean("LOC_AUTOGTOK",true) && 
							locus.isAutosomal()){

							// mouse genotype retrieval
							String mall = getHomozygousAllel(mother,
								locusID,false);
							String fall = getHomozygousAllel(father,
								locusID,false);

							// append part of genotype if homozygous
							if ((mall != null) && (fall != null)){
								// The mother's allele comes first.
								String[] nalls = new String[2];
								nalls[0] = mall;
								nalls[1] = fall;
								LocusAndAlleles tlal = new LocusAndAlleles(
									locusID,nalls);
								if (msb.length() != 0){
									msb.append("|");
								}
								msb.append(Base64Manager.encodeBase64(
									tlal.getTransportString()));
							}
						}
					}
					if (msb.length() != 0){
						return msb.toString();
					}


				}			
			}
		}
		return defaultVal;
	}





	/**
	 * Breeder lines and lines that lack the locus yield the locus's wild-type string; otherwise
	 * only a stored two-allele entry with equal alleles counts.
	 */
	private static String getHomozygousAllel(Mouse mouse, long locusID,
		boolean sexChromosomalAllowed){

		Line line = mouse.getLine();

		if (line != null){
			Locus locus = (Locus)ObjectStore.getClientObject(
				14,locusID,mouse.getGroup());

			if (line.isBreeder()){

				if (locus != null){
					return locus.getWTString();
				}

			} else if (line.isLocusContained(locusID)){

				LocusAndAlleles[] lalarr = 
					(LocusAndAlleles[])mouse.get("MOS_LOCUSGENOTYPES");

				if (lalarr != null){
					for(int i=0; i<lalarr.length; i++){
						if (lalarr[i].ivLocusID == locusID){
							// Single-allele entries count only when sexChromosomalAllowed is set,
							// which the calls above never pass.
							if ((lalarr[i].ivAllele.length == 1) && 
								sexChromosomalAllowed){

								return lalarr[i].ivAllele[0];

							} else if ((lalarr[i].ivAllele.length == 2) && 
								(lalarr[i].ivAllele[0] != null) && 
								lalarr[i].ivAllele[0].equals(lalarr[i].ivAllele[1])){

								return lalarr[i].ivAllele[0];
							}
						}
					}
					return null;
				}
			} else if (locus != null){
				return locus.getWTString();
			}
		}
		return null;

	}







}
