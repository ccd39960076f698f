/*
 * Builds two Locus objects with the same field values and prints isObjectIdenticalForGroupTransfer
 * after changing one field of loc2 at a time. Each label ends with the expected result, t or f,
 * which a reader compares by eye because nothing is asserted. Every case restores the field
 * afterwards, so each comparison differs from the baseline in exactly one field.
 */
package mausoleum.extras.tests;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.locus.Locus;

public class LocusIdentTest {

  public static void main(String[] args) {
    IDObject.init();
    Locus loc1 = new Locus();
    Locus loc2 = new Locus();

    String name = "Hutzli";
    String enseml = "ENSHUTZ";
    // Null on both objects, so the baseline also compares two absent MGI names.
    String mgin = null;
    String[] allele = {"a1", "a2", "a3"};
    // Read as key/value pairs; the labelled cases expect reordering whole pairs to stay t and
    // changing a key ("a2" to "a3") to give f.
    String[] allelDict = {"a1", "hutzli", "a2", "putzli"};
    String wtallell = "a1";
    Boolean autos = new Boolean(true);

    loc1.set("LOC_NAME", name);
    loc1.set("LOC_ENSEMBL_NAME", enseml);
    loc1.set("LOC_MGI_NAME", mgin);
    loc1.set("LOC_ALLELES", allele);
    loc1.set("LOC_WT_ALLEL", wtallell);
    loc1.set("LOC_AUTOSOMAL", autos);
    loc1.set("LOC_ALLEL_DICT", allelDict);

    loc2.set("LOC_NAME", name);
    loc2.set("LOC_ENSEMBL_NAME", enseml);
    loc2.set("LOC_MGI_NAME", mgin);
    loc2.set("LOC_ALLELES", allele);
    loc2.set("LOC_WT_ALLEL", wtallell);
    loc2.set("LOC_AUTOSOMAL", autos);
    loc2.set("LOC_ALLEL_DICT", allelDict);

    // Test 1
    System.out.println("Test 1                t: " + loc1.isObjectIdenticalForGroupTransfer(loc2));

    // Test 2 (Name)
    loc2.set("LOC_NAME", name + "XXX");
    System.out.println("Test 2 (Name)         f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_NAME", name);

    // Test 2 (ENSEMBL)
    loc2.set("LOC_ENSEMBL_NAME", enseml + "XXX");
    System.out.println("Test 2 (ENSEMBL)      f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ENSEMBL_NAME", enseml);

    // Test 2 (MGI)
    loc2.set("LOC_MGI_NAME", "iii");
    System.out.println("Test 2 (MGI)          f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_MGI_NAME", mgin);

    // Test 2 (Allele)
    loc2.set("LOC_ALLELES", new String[] {"a1", "a2", "a4"});
    // Swapping one allele for another, with the count unchanged, is expected to give f.
    System.out.println("Test 2 (Allele 1)     f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLELES", allele);

    loc2.set("LOC_ALLELES", new String[] {"a1", "a2", "a3", "a4"});
    // One extra allele, with the first three still matching, is also expected to give f.
    System.out.println("Test 2 (Allele 2)     f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLELES", allele);

    loc2.set("LOC_ALLELES", new String[] {"a1", "a3", "a2"});
    // Same three alleles in a different order, expected t, so allele order should not matter.
    System.out.println("Test 2 (Allele 2)     t: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLELES", allele);

    loc2.set("LOC_ALLELES", null);
    // A null allele array against a filled one is expected to give f.
    System.out.println("Test 2 (Allele 3)     f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLELES", allele);

    loc2.set("LOC_WT_ALLEL", "a5");
    System.out.println("Test 2 (WT allel)     f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_WT_ALLEL", wtallell);

    // A null dictionary against a filled one is expected to give f.
    loc2.set("LOC_ALLEL_DICT", null);
    System.out.println("Test 2 (allel dict 1) f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLEL_DICT", allelDict);

    loc2.set("LOC_ALLEL_DICT", new String[] {"a1", "hutzli", "a3", "putzli"});
    System.out.println("Test 2 (allel dict 2) f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLEL_DICT", allelDict);

    loc2.set("LOC_ALLEL_DICT", new String[] {"a2", "putzli", "a1", "hutzli"});
    System.out.println("Test 2 (allel dict 3) t: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_ALLEL_DICT", allelDict);

    // The autosomal flag is checked both for null and for the opposite value, each expected to
    // give f.
    loc2.set("LOC_AUTOSOMAL", null);
    System.out.println("Test 2 (autosomal 1)  f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_AUTOSOMAL", autos);

    loc2.set("LOC_AUTOSOMAL", new Boolean(!autos.booleanValue()));
    System.out.println("Test 2 (autosomal 2)  f: " + loc1.isObjectIdenticalForGroupTransfer(loc2));
    loc2.set("LOC_AUTOSOMAL", autos);

  }

}
