/*
 * Loads the armis report classes from Armis.jar at run time and passes report requests on to them.
 * install must run first: through addURL it makes the jar's classes reachable, then it starts the
 * daily report. createWeekReport later turns the Integer and set carried by an ObjectRequest into
 * a week report. The three static Class fields cache lookups by name, so each is done at most
 * once.
 */
package mausoleum.main;

import armis.DailyReport;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;

import mausoleum.factsheets.armisreports.ArmisWeekReport;

public class ArmisLink
{
    /**
     * Lazily filled caches of Class objects; each stays null until its first lookup.
     */
    static Class armisLinkClass;
    static Class urlClassLoaderClass;
    static Class urlClass;

  /**
   * Sets everything up for later creation of Reports
   * @return <CODE>true</CODE> on success <CODE>false</CODE> otherwise
   */
  public static boolean install()
  {
      // The armis classes are called only after the jar was added; otherwise nothing of armis runs
      // and false is returned.
      if (addURL()) {
          Class clazz = armisLinkClass;
          if (clazz == null) {
              try {
                  clazz = Class.forName("mausoleum.main.ArmisLink");
              }
              catch (ClassNotFoundException e) {
                  throw new NoClassDefFoundError(e.getMessage());
              }
              armisLinkClass = clazz;
          }
          Log.log("Armis package added", clazz);
          DailyReport.install();
          DailyReport.makeDailyReport();
          return true;
      }
      else {
          return false;
      }
  }


  public static boolean createWeekReport(ObjectRequest or)
  {
    // Both request slots must be set; if either is null, no report is created and false is
    // returned.
    if (or.ivObject == null || or.ivExtraObject == null)
      return false;

    ArmisWeekReport awr = DailyReport.createReport((Integer) or.ivObject, (HashSet) or.ivExtraObject);

    if (awr != null)
    {
      // On success the report replaces the Integer in ivObject, so the caller reads the result
      // from the same request object.
      or.ivObject = awr;
      return true;
    }

    return false;
  }
  //==============================================================================


  /**
   * adds Armis.jar to the system classpath
   * @return <CODE>true</CODE> for successful installation
   */
  private static boolean addURL()
  {
    try
    {
      // A relative path, resolved against the working directory of the process.
      File f = new File("Armis.jar");
      URL u = f.toURI().toURL();
      // Since Java 9 the system loader is no URLClassLoader: the jar is then read through a loader
      // over it, which finds the armis classes on the class path first.
      ClassLoader sysloader = ClassLoader.getSystemClassLoader();
      // Class.forName throws instead of returning null, so this branch either returns true or ends
      // in the catch below.
      if (!(sysloader instanceof URLClassLoader)) return Class.forName("armis.DailyReport", true, new URLClassLoader(new URL[] { u }, sysloader)) != null;
      Class loaderClass = urlClassLoaderClass;
      if (loaderClass == null) {
          try {
              loaderClass = Class.forName("java.net.URLClassLoader");
          }
          catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
          }
          urlClassLoaderClass = loaderClass;
      }
      Class[] cs = new Class[1];
      Class urlParamClass = urlClass;
      if (urlParamClass == null) {
          try {
              urlParamClass = Class.forName("java.net.URL");
          }
          catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
          }
          urlClass = urlParamClass;
      }
      cs[0] = urlParamClass;
        // addURL is protected in URLClassLoader, so it is looked up and opened reflectively and
        // then invoked on the system loader itself.
        Method addUrlMethod = loaderClass.getDeclaredMethod("addURL", cs);
      addUrlMethod.setAccessible(true);
      addUrlMethod.invoke(sysloader,  u);
      return true;
    }
    catch (Throwable t)
    {
        Class clazz = armisLinkClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("mausoleum.main.ArmisLink");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            armisLinkClass = clazz;
        }
        // Any Throwable from either branch is logged and turned into false, so install then skips
        // the armis calls.
        Log.error("could not add URL to system classloader", t, clazz);
      return false;
    }
  }
  //==============================================================================
}
