/*
 * Adds nothing to MTCohort and serves the same cohort table under its own class.
 */
package mausoleum.tables.models;

public class MTCohortInMousInspector
    extends MTCohort
{



}
