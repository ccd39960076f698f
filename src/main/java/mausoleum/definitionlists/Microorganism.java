/*
 * Keeps the service group's catalogue of germs (Keim) and test methods (KeimMethod) in one static
 * map from definition type to a Vector of definitions. It is used only on mouse installations.
 * init fills the map once, either by parsing the germs file from the server or by building
 * built-in defaults and writing them back. Lookups (getKeim, getKeimMethod, getMatchingVector)
 * scan those Vectors. digestNewDefinition assigns an ID, appends the definition and saves the
 * whole map again. Keim stores its germ type, method ID and FELASA flag packed into its value
 * string, and resolves its method through the same map.
 */
package mausoleum.definitionlists;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.ColorManager;
import mausoleum.helper.Zeile;
import mausoleum.util.InstallationType;

public class Microorganism
{
  private final static String   KEIM_FILE                  = "germs.stxt";

  /**
   * Built once at class load for the "service" group; init reads the same location because it only
   * proceeds when pGroup is "service".
   */
  private final static String   KEIM_PATH                  = GroupFileManager.getConfigDirPath("service") + "/" + KEIM_FILE;


  public static final int       KEIM_TYPE_UNKNOWN          = 0;
  public static final int       KEIM_TYPE_VIRUS            = 1;
  public static final int       KEIM_TYPE_PROKARYONT       = 2;
  public static final int       KEIM_TYPE_EKTOPARASIT      = 3;
  public static final int       KEIM_TYPE_ENDOPARASIT      = 4;
  public static final int       KEIM_TYPE_PATHOLOGIE       = 5;
  /**
   * KEIM_TYPES, KEIM_TYP_BABELS and KEIM_COLORS are parallel arrays, so entry i of each belongs to
   * the same germ type; keep them the same length and order. KEIM_TYPE_UNKNOWN is deliberately
   * absent, so lookups for it miss.
   */
  public final static int[]     KEIM_TYPES                 = new int[] { KEIM_TYPE_VIRUS, KEIM_TYPE_PROKARYONT, KEIM_TYPE_EKTOPARASIT, KEIM_TYPE_ENDOPARASIT, KEIM_TYPE_PATHOLOGIE };
  public final static String[]  KEIM_TYP_BABELS            = new String[] { "GETY_VIRUS", "GETY_PROKARYONT", "GETY_EKTOPARASITE", "GETY_ENDOPARASITE", "GETY_PATHOLOGIE" };
  public final static Color[]   KEIM_COLORS                = new Color[] { ColorManager.getColorFromString("midnightblue"), ColorManager.getColorFromString("maroon"), ColorManager.getColorFromString("darkgreen"), ColorManager.getColorFromString("black"), ColorManager.getColorFromString("indigo") };

  /**
   * Keyed by Integer definition type, each value a Vector of ListDefinition; filled by init and
   * read by every lookup in this class.
   */
  private static HashMap        DEFS_HM                    = new HashMap();

  
  
  /**
   * Orders germs by germ type, then by name ignoring case, without the FELASA grouping that
   * Keim.compareTo applies; any pair that is not two Keims compares equal.
   */
  public final static Comparator KEIM_OHNE_FELASA_COMP    = new Comparator()
                                                          {
                                                            public int compare(Object pO1, Object pO2)
                                                            {
                                                              if (pO1 instanceof Keim && pO2 instanceof Keim)
                                                              {
                                                                Keim k1 = (Keim) pO1;
                                                                Keim k2 = (Keim) pO2;
                                                                if (k1.ivKeimTyp < k2.ivKeimTyp)
                                                                {
                                                                  return -1;
                                                                }
                                                                if (k1.ivKeimTyp > k2.ivKeimTyp)
                                                                {
                                                                  return 1;
                                                                }
                                                                return k1.ivName.compareToIgnoreCase(k2.ivName);
                               
                                                              }
                                                              return 0;
                                                            }
                                                          } ;


  /**
   * Loads only once: the map is filled only while empty, so repeated calls are no-ops. Non-mouse
   * installations and groups other than "service" leave it untouched.
   */
  public static void init(String pGroup)
  {
    if (InstallationType.isMouse())
    {
      if (pGroup.equals("service"))
      {
        if (DEFS_HM.isEmpty() == true)
        {
          String sk = FileManager.getStringContentFromServer(GroupFileManager.getConfigDirPath(pGroup) + "/" + KEIM_FILE);
          // A missing or empty file is treated as first use: the defaults are built and
          // immediately written to the server so later starts parse the file instead.
          if (sk == null || sk.length() == 0)
          {
            initServiceValues(DEFS_HM);
            saveStandardsToServer();
          }
          else
          {
            handleFile(sk, DEFS_HM);
          }
        }
      }
    }
  }


  /**
   * Must be called after a definition has been created and filled, because it fixes the ID and
   * persists the whole map.
   */
  public static void digestNewDefinition(ListDefinition pLD)
  {
    // A KeimMethod made by the no-argument constructor has no cached display string yet, so it is
    // computed here from the value and name that were set afterwards.
    if (pLD instanceof KeimMethod)
    {
      KeimMethod km = (KeimMethod) pLD;
      km.ivAktDisplayString = ListDefinition.getDisplayValue(km.ivValue, km.ivName);
    }

    Vector v = getMatchingVector("service", pLD.ivTyp);
    // If no Vector exists for the type (non-mouse installation or unknown type), the definition
    // gets no ID and is not stored, yet the save below still runs.
    if (v != null)
    {
      // New IDs continue after the highest existing ID, and at least after the list size, e.g.
      // with 3 entries the new one gets at least 5000 + 3 + 1 = 5004, so gaps never reuse an ID.
      pLD.ivID = Math.max(ListDefinition.SERVICE_AUFSCHLAG + v.size(), ListDefinition.getHighestID(v)) + 1;
      v.add(pLD);
    }
    saveStandardsToServer();
  }


  /**
   * Writes every definition in the map, not just changed ones, so it must only run after the map
   * has been filled.
   */
  public static void saveStandardsToServer()
  {
    ListDefinition.saveStandardsToServer(DEFS_HM, "service", KEIM_PATH);
  }


  public static Keim getKeim(int pID)
  {
    // Returns null when no germ has that ID; the cast assumes the microorganism Vector holds only
    // Keim objects.
    return (Keim) getLD(ListDefinition.TYPE_MICROORGANISM, pID);
  }


  public static KeimMethod getKeimMethod(int pID)
  {
    return (KeimMethod) getLD(ListDefinition.TYPE_MICRO_CHECK_METHOD, pID);
  }

  
  
  /**
   * Type 9 yields an empty KeimMethod and type 8 an empty Keim, via their private constructors;
   * any other type returns null. Callers then fill the object and pass it to digestNewDefinition.
   */
  public static ListDefinition getNewDefinition(int pTypeID)
  {
    if (pTypeID == 9)
    {
      return new KeimMethod();
    }
    else if (pTypeID == 8)
    {
      return new Keim();
    }
    return null;
  }


  /**
   * Linear scan of the type's Vector returning the first entry with a matching ID, or null when
   * the Vector is missing or no entry matches.
   */
  private static ListDefinition getLD(int pTyp, int pID)
  {
    Vector v = getMatchingVector("service", pTyp);
    if (v != null)
    {
      for (Iterator iter = v.iterator(); iter.hasNext();)
      {
        ListDefinition ld = (ListDefinition) iter.next();
        if (ld.ivID == pID)
        {
          return ld;
        }
      }
    }
    return null;
  }

  
  
  /**
   * @return the vector or null, if it's not found
   */
  public static Vector getMatchingVector(String pGroup, int pTyp)
  {
    // The Integer key compares by value, so a fresh Integer finds the stored Vector. Anything
    // other than a mouse installation in the "service" group always gets null.
    if (InstallationType.isMouse() && "service".equals(pGroup))
    {
      return (Vector) DEFS_HM.get(new Integer(pTyp));
    }
    return null;
  }


  /**
   * Each non-blank line that does not start with '#' is one definition with '|'-separated fields:
   * type, id, active flag ("1" means active), then value, name and description in Base64. Missing
   * fields fall back to 0, inactive or null.
   */
  private final static void handleFile(String pInhalt, HashMap pHM)
  {
    if (pInhalt != null)
    {
      Vector vTmp = StringHelper.splitStringByAny(pInhalt, "\n");
      for (Iterator iter = vTmp.iterator(); iter.hasNext();)
      {
        String sTmp = (String) iter.next();
        sTmp = sTmp.trim();
        if (sTmp.length() != 0 && sTmp.startsWith("#") == false)
        {
          Zeile z = new Zeile(sTmp, '|');
          int pos = 0;
          int typ = z.getInt(pos++, 0);
          int id = z.getInt(pos++, 0);
          boolean active = "1".equals(z.getStringNONEmpty(pos++, "0"));
          String value = z.getStringB64(pos++, null);
          String name = z.getStringB64(pos++, null);
          String description = z.getStringB64(pos++, null);
          // Any type other than microorganism is built as a KeimMethod. The objects are not kept
          // here; the map is handed to their constructors, and getMatchingVector later reads
          // per-type Vectors from that same map.
          if (typ == ListDefinition.TYPE_MICROORGANISM)
          {
            new Keim(typ, id, active, value, name, description, pHM);
          }
          else
          {
            new KeimMethod(typ, id, active, value, name, description, pHM);
          }
        }
      }
      return;
    }
  }

  

  /**
   * Method and germ IDs both start at 5001 but live in separate per-type Vectors, so lookups by
   * type never confuse them. Germ IDs follow call order: the first virus gets 5001, the second
   * 5002, and inserting a line shifts the IDs of every later default.
   */
  private static void initServiceValues(HashMap pServiceHM)
  {
    HashMap babelMap = new HashMap();

    // @formatter:off
    addMethod(5001, "GEDM_ELISA", pServiceHM, babelMap);
    addMethod(5002, "GEDM_CULTURE", pServiceHM, babelMap);
    addMethod(5003, "GEDM_PCR", pServiceHM, babelMap);
    addMethod(5004, "GEDM_BEAD", pServiceHM, babelMap);
    addMethod(5005, "GEDM_MICROSCOPY", pServiceHM, babelMap);
    addMethod(5006, "GEDM_VISUAL", pServiceHM, babelMap);

    // Counter shared by all sections below; each addKeim call takes the current value and advances
    // it by one.
    int keimID = 5001;
    
    // I. elisa keim defaults
    int elID = 5001; // testsystem id of 'ELISA'
    addKeim(keimID++, elID, "Ectromelia (mousepox) virus", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Lymphocitic choriomenigitis virus (LCMV)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Minute virus of mice (MVM)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Mouse adenovirus type 1 (Mad FL)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Mouse adenovirus type 2 (Mad K87)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Mouse hepatitis virus (MHV)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Mouse parvovirus (MPV 1, MPV 2)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Mouse rotavirus (EDIM)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Murine norovirus (MNV)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Pneumonia virus of mice (PVM)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Reovirus type 3 (Reo 3)", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Sendai virus", KEIM_TYPE_VIRUS, true, pServiceHM);
    addKeim(keimID++, elID, "Theiler's murine encephalomyelitis virus (GD-VII)", KEIM_TYPE_VIRUS, true, pServiceHM);

    addKeim(keimID++, elID, "Hantavirus", KEIM_TYPE_VIRUS, false, pServiceHM);
    addKeim(keimID++, elID, "Lactate-dehydrogenase elevating virus", KEIM_TYPE_VIRUS, false, pServiceHM);
    addKeim(keimID++, elID, "Mouse K virus", KEIM_TYPE_VIRUS, false, pServiceHM);
    addKeim(keimID++, elID, "Mouse cytomegalovirus (MCMV) [Herpesvirus]", KEIM_TYPE_VIRUS, false, pServiceHM);
    addKeim(keimID++, elID, "Mouse polyoma virus", KEIM_TYPE_VIRUS, false, pServiceHM);
    addKeim(keimID++, elID, "Mouse thymic virus [Herpesvirus]", KEIM_TYPE_VIRUS, false, pServiceHM);

    // II. culture keim defaults
    int cuID = 5002; // testsystem id of 'culture'
    addKeim(keimID++, cuID, "Citrobacter rodentium", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, elID, "Clostridium piliforme (Tyzzer's disease)", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, cuID, "Corynebacterium kutscheri", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, 5003, "Helicobacter spp.", KEIM_TYPE_PROKARYONT, true, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, elID, "Mycoplasma spp. (pulmonis)", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, cuID, "Pasteurella spp.", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, cuID, "Salmonella spp.", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, 5003, "Streptobacillus moniliformis", KEIM_TYPE_PROKARYONT, true, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, cuID, "Streptococci beta-haemolytic (not group D)", KEIM_TYPE_PROKARYONT, true, pServiceHM);
    addKeim(keimID++, cuID, "Streptococcus pneumoniae", KEIM_TYPE_PROKARYONT, true, pServiceHM);

    addKeim(keimID++, cuID, "Actinobacillus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Bacillus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Bordetella bronchiseptica", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Chryseobacterium meningosepticum", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Cilia-associated respiratory bacillus", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Citrobacter freundii", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Citrobacter koseri", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, elID, "Clostridium spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Corynebacterium bovis", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Enterobacter spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Enterococcus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Escherichia coli", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Haemophilus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, 5003, "Helicobacter bilis", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, 5003, "Helicobacter hepaticus", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, 5003, "Helicobacter muridarum", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, 5003, "Helicobacter rodentium", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, 5003, "Helicobacter typhlonius", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5003 = PCR method
    addKeim(keimID++, cuID, "Klebsiell oxytoca", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Klebsiella pneumoniae", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Lactobacillus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Mannheimia (Pasteurella) haemolytica", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Ochrobactrum anthropi", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Pasteurella multocida", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Pasteurella pneumotropica", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Pneumocystis murina", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Proteus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Proteus mirabilis", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, 5004, "Pseudomonas spp. (bead)", KEIM_TYPE_PROKARYONT, false, pServiceHM); // 5004 = BEAD method
    addKeim(keimID++, cuID, "Pseudomonas aeruginosa", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Staphylococcus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Staphylococcus aureus", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Staphylococcus sciuri", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Staphylococcus xylosus", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Streptococci alpha-haemolytic, green", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Streptococci beta-haemolytic (group D)", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Streptococcus spp.", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Vibrio metschnikovii", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    addKeim(keimID++, cuID, "Yersinia pseudotuberculosis", KEIM_TYPE_PROKARYONT, false, pServiceHM);
    
    // III. ectoparasites
    int miID = 5005; // testsystem id of 'microscopy'
    addKeim(keimID++, miID, "Myobia musculis (Mites)", KEIM_TYPE_EKTOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Myocoptes musculinis (Mites)", KEIM_TYPE_EKTOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Radfordia spp. (Mites)", KEIM_TYPE_EKTOPARASIT, true, pServiceHM);

    // IV. endoparasites
    addKeim(keimID++, miID, "Aspiculuris tetraptera (Pinworm)", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Chilomastix spp.", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Encephalitozoon cuniculli", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Entamoeba spp.", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Giardia spp.", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Hexamastix muris", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Retortamonas sp.", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Rodentolepis nana (Tapeworm)", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Spironucleus muris", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Syphacia muris (Pinworm)", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Syphacia obvelata (Pinworm)", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);
    addKeim(keimID++, miID, "Trichomonas spp.", KEIM_TYPE_ENDOPARASIT, true, pServiceHM);

    // V. patholgy
    int viID = 5006; // testsystem id of 'visual'
    addKeim(keimID++, viID, "External & Necroscopy", KEIM_TYPE_PATHOLOGIE, true, pServiceHM);
    addKeim(keimID++, viID, "Facial abscess (Staph. aureus)", KEIM_TYPE_PATHOLOGIE, true, pServiceHM);

  }



  /**
   * Packs the germ data into the value string as "type|method|flag"; e.g. a virus tested by method
   * 5001 and FELASA-relevant becomes "1|5001|1". Defaults are always created active and without a
   * description.
   */
  private static void addKeim(int pKeimID, int pMethodID, String pName, int pKeimTyp, boolean pFelasaRelevant, HashMap pHM)
  {
    new Keim(ListDefinition.TYPE_MICROORGANISM, pKeimID, true, "" + pKeimTyp + "|" + pMethodID + "|" + (pFelasaRelevant ? "1" : "0") , pName, null, pHM);
  }



  private static void addMethod(int pID, String pBabelname, HashMap pHM, HashMap pBabelMapFromCaller)
  {
    // Falls back to the plain babel key as the stored value when no translations are found.
    String dictString = pBabelname;
    Babel.fillAllTranslations(pBabelname, pBabelMapFromCaller);
    // With translations the value becomes "#Babel" followed by ";lang:Base64(text)" per language,
    // e.g. "#Babel;en:<b64>;de:<b64>". Language order follows the HashMap's iteration order.
    if (pBabelMapFromCaller.isEmpty() == false)
    {
      StringBuilder msb = new StringBuilder("#Babel");
      for (Iterator iterator = pBabelMapFromCaller.keySet().iterator(); iterator.hasNext();)
      {
        String lang = (String) iterator.next();
        String val = (String) pBabelMapFromCaller.get(lang);
        msb.append(";").append(lang).append(":").append(Base64Manager.encodeBase64(val));
      }
      dictString = msb.toString();
    }
    String s = (String) pBabelMapFromCaller.get("en");
    // The English translation becomes the name if present and non-empty; otherwise the babel key
    // itself is used.
    String name = s == null || s.length() == 0 ? pBabelname : s;
    new KeimMethod(ListDefinition.TYPE_MICRO_CHECK_METHOD, pID, true, dictString, name, null, pHM);
  }



  /**
   * A germ definition whose value string carries its germ type, test method ID and FELASA flag;
   * the fields below are the parsed form of that string.
   */
  public static class Keim extends ListDefinition
  {
    public int     ivKeimTyp         = 0;
    public int     ivMethodID        = 0;
    public boolean ivFelasaRelevant  = false;


    public Keim(int pTyp, int pID, boolean pIsActive, String pValue, String pName, String pDescription, HashMap pHM)
    {
      super(pTyp, pID, pIsActive, pValue, pName, pDescription, pHM);
      // Parses the "type|method|flag" value written by addKeim; missing or unparsable parts become
      // 0, so the flag is true only for an exact 1.
      Zeile z = new Zeile(pValue, '|');
      ivKeimTyp = z.getInt(0, 0);
      ivMethodID = z.getInt(1, 0);
      ivFelasaRelevant = z.getInt(2, 0) == 1;
    }


    private Keim()
    {
      super(8);
    }


    /**
     * Rebuilds ivValue from the fields before serialising, so changes made directly to ivKeimTyp,
     * ivMethodID or ivFelasaRelevant are what gets saved.
     */
    protected String getTransport()
    {
      ivValue = "" + ivKeimTyp + "|" + ivMethodID + "|" + (ivFelasaRelevant ? "1" : "0");
      return super.getTransport();
    }


    public String toString()
    {
      return ivName;
    }


    /**
     * Maps the germ type to its colour by position in KEIM_TYPES; e.g. type 3 is at index 2 and
     * gives dark green. Types not in the array, including KEIM_TYPE_UNKNOWN, fall back to index 0,
     * the virus colour.
     */
    public Color getFG()
    {
      int ind = ArrayHelper.findIndexInArray(ivKeimTyp, KEIM_TYPES);
      if (ind < 0)
      {
        ind = 0;
      }
      return KEIM_COLORS[ind];
    }


    /**
     * Unknown germ types yield "?" as the fallback text.
     */
    public String getTypString()
    {
      return StringHelper.getStringForInt(ivKeimTyp, KEIM_TYPES, KEIM_TYP_BABELS, true, "?");
    }


    /**
     * Resolves ivMethodID against the method Vector and returns that method's display string, or
     * an empty string when the method is not found.
     */
    public String getMethodString()
    {
      Vector v = Microorganism.getMatchingVector("service", ListDefinition.TYPE_MICRO_CHECK_METHOD);
      if (v != null)
      {
        for (Iterator iter = v.iterator(); iter.hasNext();)
        {
          ListDefinition ld = (ListDefinition) iter.next();
          if (ld.ivID == ivMethodID)
          {
            return ld.toString();
          }
        }
      }
      return "";
    }


    /**
     * Same lookup as getMethodString but returns the definition itself, or null when it is
     * missing.
     */
    public ListDefinition getMethodDefinition()
    {
      Vector v = Microorganism.getMatchingVector("service", ListDefinition.TYPE_MICRO_CHECK_METHOD);
      if (v != null)
      {
        for (Iterator iter = v.iterator(); iter.hasNext();)
        {
          ListDefinition ld = (ListDefinition) iter.next();
          if (ld.ivID == ivMethodID)
          {
            return ld;
          }
        }
      }
      return null;
    }


    /**
     * Sorts by germ type, then FELASA-relevant germs before the others, then by name ignoring
     * case; a non-Keim argument compares as equal.
     */
    public int compareTo(Object pO)
    {
      if (pO instanceof Keim)
      {
        Keim k = (Keim) pO;
        if (ivKeimTyp < k.ivKeimTyp)
        {
          return -1;
        }
        if (ivKeimTyp > k.ivKeimTyp)
        {
          return 1;
        }
        if (ivFelasaRelevant == true && k.ivFelasaRelevant == false)
        {
          return -1;
        }
        if (k.ivFelasaRelevant == true && ivFelasaRelevant == false)
        {
          return 1;
        }
        return ivName.compareToIgnoreCase(k.ivName);
      }
      return 0;
    }

  }


  /**
   * A test-method definition whose value is either a plain babel key or a "#Babel" translation
   * list, and whose display text is cached at construction.
   */
  public static class KeimMethod extends ListDefinition
  {
    /**
     * Cached result of getDisplayValue used by toString; it stays null for instances made by the
     * no-argument constructor until digestNewDefinition sets it.
     */
    private String ivAktDisplayString;



    public KeimMethod(int pTyp, int pID, boolean pIsActive, String pValue, String pName, String pDescription, HashMap pHM)
    {
      super(pTyp, pID, pIsActive, pValue, pName, pDescription, pHM);
      ivAktDisplayString = getDisplayValue(pValue, pName);
    }


    private KeimMethod()
    {
      super(9);
    }

    
    
    
    public String toString()
    {
      return ivAktDisplayString;
    }



    /**
     * Computed on every call from the current value and name, unlike toString, which returns the
     * cached display string.
     */
    public String getTooltip()
    {
      return getMultiLanguageTooltip(ivValue, ivName);
    }
  }

}
