/*
 * Cohort subtype of IDObjectGroup that adds only its own serialization identifier.
 */
package mausoleum.idobjectgroup;

public class MouseCohort extends IDObjectGroup{

 private final static long serialVersionUID = 14529856L;

}
