/*
 * Copies the generated build output into a new folder named by the current date and time plus a
 * version tag. For beta versions, it then adds the tag to the names of the two jars and the ezip
 * archive.
 */
package mausoleum.extras;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MyDate;

import java.util.GregorianCalendar;

public abstract class ToBuildsDir {

    private static final String GEN_DIR = "generated/main";

    public static void main(String[] args) {
        System.out.println("Starting ToBuildsDir");
        System.out.println("--------------------------------");

        MyDate md = new MyDate(new GregorianCalendar());
        // Traced through the substitutions below, "6.9.8 β3" becomes "6_9_8 β3", then "6_9_8
        // _beta3", then "6_9_8_beta3".
        String vers = "6.9.8 \u03B23";
        vers = StringHelper.gSub(vers, ".", "_");
        vers = StringHelper.gSub(vers, "\u03B2", "_beta");
        vers = StringHelper.gSub(vers, " ", "");
        // The target lies two levels above the working directory.
        String dname = "../../MausoleumBuilds/"
                + md.getShortDateTimeForFileName() + "_Mausoleum_" + vers;
        System.out.println("copyDir " + GEN_DIR + " to " + dname);

        FileManager.copyDir(GEN_DIR, dname, true);

        System.out.println("copyDir done");
        // The "_beta" tag appears only when the version contained β, so only beta builds are
        // renamed.
        if (vers.contains("_beta")) {
            System.out.println("append beta");

            FileManager.move(dname + "/Server.jar", dname + "/Server_" + vers
                    + ".jar");
            FileManager.move(dname + "/Client.jar", dname + "/Client_" + vers
                    + ".jar");
            FileManager.move(dname + "/Mausoleum.ezip", dname + "/Mausoleum_"
                    + vers + ".ezip");
        }
        System.exit(0);
    }

}
