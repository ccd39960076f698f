package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;

/**
 * Belastet Grauprozent= Einfach nur ein int
 * SEX: male, female, both Null: egal
 * Alter in Wochen  Null: egal
 * LAL Null: egal
 */
public class StressRule implements Externalizable
{
	static final long	serialVersionUID	= -871764367526504937L;

	private static final int VERSION = 1;
	private static final int NOT_DEF = 0;

	public int ivStress = 40;
	public int ivSex = NOT_DEF;
	public int ivMinWeeks = NOT_DEF;
	public Object[] ivGenotypes = null;

	public transient String ivTableString = null;

	/****************************************************************************
	 * 
	 * returns the highest Value of all Rules matching the supplied parameters
	 * of the line respective 0, if there is no Rule matching the LocusAndAlleles AND there is no. default value set
	 * 
	 */
	public static int getStress( Line line, Mouse mouse )
	{
		return getStress( line, mouse.getSex(), getAge( mouse ), getLAL( mouse ) );
	}

	/**
	 * returns the highest Value of all Rules matching the supplied parameters
	 * of the line respective 0, if there is no Rule matching the LocusAndAlleles AND there is no. default value set
	 */
	public static int getStress( Line line, int sex, int ageInWeeks,
			LocusAndAlleles[] mouseGTArr )
	{
		int res = NOT_DEF;
		if( line != null )
		{
			StressRule[] arr = (StressRule[]) line
					.get( "LIN_STRRUL" );
			if( arr != null )
			{
				for( int i = 0; i < arr.length; i++ )
				{
					// The ivStress > res check is done before matches(), so a rule that cannot
					// raise the current maximum is never evaluated. Rules with ivStress of 0 or
					// less can therefore never take effect.
					if( arr[i].ivStress > res )
					{
						if( arr[i].matches( sex, ageInWeeks, mouseGTArr ) )
						{
							res = arr[i].ivStress;
						}
					}
				}
			}
			// The line default is used only when no rule matched with a positive stress value. A
			// matching rule always takes precedence, even if the default is higher.
			if( res == NOT_DEF )
			{
				res = line.getInt( "LIN_DEFSTR", NOT_DEF );
			}
		}
		return res;
	}

	/**
	 * Liefert einen Deep-Copy Objekt. Achtung: Im Service werden LAL ueber die
	 * ID ServiceID gespeichert. Die Gruppe wird gebraucht um die Locus-Objekte
	 * entprechend aufzuloesen. Fehlt in der Gruppe die Service-ID oder die
	 * passende Referenz, wird eine IllegalArgumentException geworfen
	 */
	public static StressRule getCopyFromService( StressRule sRule, String group )
	{
		// Maps each group locus's service ID to its own ID, so getCopyFromOtherGroup can translate
		// the service-side locus IDs in the rule. Loci without IDO_SERVID are left out.
		HashMap targetLocusIDsBySourceLocusID = new HashMap();
		if( sRule.ivGenotypes != null )
		{
			// The loci are only collected when the rule has genotypes. Otherwise the empty map is
			// never read.
			Vector allLociInGroup = ObjectStore.getActualObjects( 14,
					group );
			Iterator iterator = allLociInGroup.iterator();
			while( iterator.hasNext() )
			{
				Locus locus = (Locus) iterator.next();
				Long serviceID = (Long) locus.get( "IDO_SERVID" );
				if( serviceID != null )
				{
					targetLocusIDsBySourceLocusID.put( serviceID, locus
							.getLongID() );
				}
			}
		}
		return getCopyFromOtherGroup( sRule, targetLocusIDsBySourceLocusID,
				group );

	}

	/**
	 * liefert einen Deep-Copy Objekt. die Invarianten bestehen aus der Gruppe
	 * (String) und einer HashMap mit den Paaren der korrespondierenden
	 * Objekten des Locus der Quellgruppe und des des Locus der Zielgruppe. (Die
	 * Paare werden in der HashMap nach dem Schema Quell-Locus-ID ->
	 * Ziel-Locus-ID angelegt.) Fehlt in der Zielgruppe die passende
	 * Referenz, wird eine IllegalArgumentException geworfen.
	 */
	public static StressRule getCopyFromOtherGroup( StressRule sRule,
			HashMap targetLocusIDsBySourceLocusID, String targetGroup )
	{
		StressRule res = new StressRule();
		res.ivStress = sRule.ivStress;
		res.ivSex = sRule.ivSex;
		res.ivMinWeeks = sRule.ivMinWeeks;

		if( sRule.ivGenotypes != null )
		{
			res.ivGenotypes = new Object[sRule.ivGenotypes.length];
			for( int i = 0; i < sRule.ivGenotypes.length; i++ )
			{
				LocusAndAlleles[] arr = (LocusAndAlleles[]) sRule.ivGenotypes[i];
				LocusAndAlleles[] tarr = new LocusAndAlleles[arr.length];
				res.ivGenotypes[i] = tarr;
				for( int j = 0; j < tarr.length; j++ )
				{
					// The source locus ID is boxed to a Long to match the map keys. A locus with
					// no counterpart in the target group aborts the whole copy.
					Long targetID = (Long) targetLocusIDsBySourceLocusID
							.get( new Long( arr[j].ivLocusID ) );
					if( targetID == null )
					{
						throw new IllegalArgumentException(
								"Corresponding Locus to Locus (ID="
										+ arr[j].ivLocusID
										+ ") not found in Group "
										+ targetGroup
										+ " while propagating LocusAndAllel-Array" );
					}
					// Each target allele array is copied, so editing the copy leaves the source
					// rule's alleles untouched.
					tarr[j] = new LocusAndAlleles( targetID.longValue(),
							ArrayHelper.getCopy( arr[j].ivAllele ) );
				}
			}
		}

		return res;
	}

	public static String toString( StressRule[] orig )
	{
		StringBuilder msb = new StringBuilder();
		msb.append( "[" );
		if( orig != null )
		{
			for( int i = 0; i < orig.length; i++ )
			{
				if( i != 0 )
				{
					msb.append( ", " );
				}
				msb.append( orig[i].toString() );
			}
		}
		msb.append( "]" );
		return msb.toString();
	}

	public static int getAge( Mouse mouse )
	{
		// Whole weeks, truncated: 13 days gives 1 and 6 days gives 0.
		return mouse.getAgeInDays( 0 ) / 7;
	}

	private static LocusAndAlleles[] getLAL( Mouse mouse )
	{
		return (LocusAndAlleles[]) mouse
				.get( "MOS_LOCUSGENOTYPES" );
	}

	public StressRule()
	{}

	public StressRule( String initSTring )
	{
		// Field order: stress|sex|minWeeks|genotypes. This must stay in step with getInitString,
		// which writes the same order with a trailing '|'. Missing numbers become NOT_DEF.
		Zeile z = new Zeile( initSTring, '|' );
		ivStress = z.getInt( 0, NOT_DEF );
		ivSex = z.getInt( 1, NOT_DEF );
		ivMinWeeks = z.getInt( 2, NOT_DEF );
		String sub = z.getStringNONEmpty( 3, null );
		if( sub != null )
		{
			ivGenotypes = (Object[]) IDObjectXMLHandler.getObject( sub,
					null, true );
		}

	}

	public String toString()
	{
		StringBuilder msb = new StringBuilder();
		msb.append( "StressRule Stress: " )
				.append(
						StringHelper.getStringForInt( ivStress,
								Stress.STRESS_INTS, Stress.STRESS_BABELS,
								true, "en", "?" ) );
		msb.append( " Sex: " ).append( Mouse.translateSex( ivSex ) );
		msb.append( " min Weeks: " ).append( ivMinWeeks );
		if( ivGenotypes != null && ivGenotypes.length != 0 )
		{
			msb.append( " Genotypes: " );
			for( int i = 0; i < ivGenotypes.length; i++ )
			{
				msb
						.append( LocusAndAlleles
								.toString( (LocusAndAlleles[]) ivGenotypes[i] ) );
			}
		}
		return msb.toString();
	}

	public StressRule( StressRule model )
	{
		// The copy goes through the init string, so the genotypes are rebuilt from their XML form
		// rather than shared with the model.
		this( model.getInitString() );
	}

	public void addGenotype( LocusAndAlleles[] arr )
	{
		ivGenotypes = ArrayHelper.enlargeObjectArray( ivGenotypes, arr );

	}

	public void removeGenotype( int index )
	{
		ivGenotypes = ArrayHelper.shrinkObjectArray( ivGenotypes, index );
	}

	public void setSex( int sex )
	{
		ivSex = sex;
	}

	public boolean matches( Mouse mouse )
	{
		if( mouse != null )
		{
			return matches( mouse.getSex(), getAge( mouse ), getLAL( mouse ) );
		}
		return false;
	}

	/**
	 * @param mouseGTArr
	 *            may be null
	 */
	public boolean matches( int sex, int ageInWeeks,
			LocusAndAlleles[] mouseGTArr )
	{
		boolean res = sexMatch( sex );
		if( res )
		{
			res = ageMatch( ageInWeeks );
		}
		if( res )
		{
			res = gtMatch( mouseGTArr );
		}

		return res;
	}

	public String getInitString()
	{
		StringBuilder msb = new StringBuilder();
		msb.append( ivStress ).append( "|" );
		msb.append( ivSex ).append( "|" );
		msb.append( ivMinWeeks ).append( "|" );
		// An absent genotype array is written as an empty field, which the string constructor
		// reads back as null.
		msb.append( ivGenotypes != null ? IDObjectXMLHandler.getTransport(
				ivGenotypes, true, true ) : "" ).append( "|" );
		return msb.toString();
	}

	private boolean sexMatch( int sex )
	{
		// ivSex is tested as a bit mask against the mouse's sex, so a value covering several bits
		// matches each of them. NOT_DEF (0) matches every sex.
		if( ivSex != NOT_DEF && (sex & ivSex) == 0 )
		{
			return false;
		}

		return true;
	}

	private boolean ageMatch( int ageInWeeks )
	{
		// The minimum is inclusive: with ivMinWeeks 6, a mouse aged 6 weeks matches and one aged 5
		// weeks does not. NOT_DEF (0) disables the age check.
		if( ivMinWeeks != NOT_DEF && ageInWeeks < ivMinWeeks )
		{
			return false;
		}

		return true;
	}

	private boolean gtMatch( LocusAndAlleles[] mouseGTArr )
	{
		// The genotype alternatives are ORed. One matching LocusAndAlleles[] entry is enough, but
		// within an entry every locus has to match (AND).
		if( ivGenotypes != null && ivGenotypes.length != 0 )
		{
			for( int i = 0; i < ivGenotypes.length; i++ )
			{
				if( singleGTMatch( mouseGTArr,
						(LocusAndAlleles[]) ivGenotypes[i] ) )
				{
					return true;
				}
			}
			return false;
		} // no Genotypes stored in this rule -> always a match
		return true;

	}

	private boolean singleGTMatch( LocusAndAlleles[] mouseGTArr,
			LocusAndAlleles[] checkArr )
	{
		// A mouse without genotype data never satisfies a rule that has genotype entries.
		if( mouseGTArr == null )
		{
			return false;
		}
		LocusAndAlleles checkLal = null;
		LocusAndAlleles mouseLal = null;
		for( int i = 0; i < checkArr.length; i++ )
		{
			checkLal = checkArr[i];
			mouseLal = LocusAndAlleles.findLocusAndAlleles( mouseGTArr,
					checkLal.ivLocusID );
			if( mouseLal == null )
			{
				return false;
			}
			// A difference in allele count rejects the mouse before any allele is compared, so a
			// rule with two alleles never matches a mouse with a single one.
			if( mouseLal.ivAllele == null
					|| mouseLal.ivAllele.length != checkLal.ivAllele.length )
			{
				return false;
			}
			// A homozygous rule requires the mouse to be homozygous for the same first allele. A
			// heterozygous rule requires the mouse to be heterozygous and to contain every allele
			// of the rule.
			if( checkLal.isHomozygous() )
			{
				if( !mouseLal.isHomozygous()
						|| !checkLal.ivAllele[0].equals( mouseLal.ivAllele[0] ) )
				{
					return false;
				}
				continue;
			}
			if( mouseLal.isHomozygous() )
			{
				return false;// checklal has to match a heterozygous
			}
			for( int j = 0; j < checkArr[i].ivAllele.length; j++ )
			{
				if( !mouseLal.isAllelContained( checkLal.ivAllele[j] ) )
					return false;
			}
		}
		return true;
	}

	public void writeExternal( ObjectOutput out ) throws IOException
	{
		// readExternal only reads fields when the version equals VERSION. Any other version leaves
		// the defaults in place, so changing the field layout means bumping VERSION.
		out.writeInt( VERSION );
		out.writeInt( ivStress );
		out.writeInt( ivSex );
		out.writeInt( ivMinWeeks );
		out.writeObject( ivGenotypes );

	}

	public void readExternal( ObjectInput in ) throws IOException,
			ClassNotFoundException
	{
		int version = in.readInt();
		if( version == VERSION )
		{
			ivStress = in.readInt();
			ivSex = in.readInt();
			ivMinWeeks = in.readInt();
			ivGenotypes = (Object[]) in.readObject();
		}

	}

}
