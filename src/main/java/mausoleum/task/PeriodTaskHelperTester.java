/*
 * Console driver that prints what PeriodTaskHelper produces, with no assertions; results are
 * checked by reading the output. test1 runs performTest over several start, end and frequency
 * settings, each printing getDates for one test date. test2 replays executions on one task:
 * testExecution rebuilds the cache, asks getKnipsDate for a date, records it in ivKnipser and
 * prints the recomputed dates.
 */
package mausoleum.task;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.util.Iterator;
import java.util.TreeSet;

import mausoleum.helper.DatumFormat;
import mausoleum.mouse.TaskExtended;

public abstract class PeriodTaskHelperTester
{
    public static void main(String[] args)
    {
        System.out.println("**********");
        System.out.println("* Test 1 *");
        System.out.println("**********");
        test1();

        System.out.println("**********");
        System.out.println("* Test 2 *");
        System.out.println("**********");
        test2();
    }

    private static void test1()
    {
        {
            System.out.println("Vortest Millitransplantation");

            long millis = MilliSpender.getMillis();
            int actionDate = MyDate.getTage(28, 7, 2015);
            // Keeps the time-of-day part of millis, its remainder modulo one 86,400,000 ms day,
            // and adds actionDate whole days of that length, moving the current clock time onto
            // the action day.
            long finishMillis = (millis % (24L * 60L * 60L * 1000L)) + actionDate * (24L * 60L * 60L * 1000L);

            System.out.println("Millis:       " + DatumFormat.getDateTimeString(millis));
            System.out.println("ActionDate:   " + DatumFormat.getDateTimeString(new MyDate(actionDate)));
            System.out.println("finishMillis: " + DatumFormat.getDateTimeString(finishMillis));
        }

        System.out.println("------------------------------------------------------");
        
        // One task is reused: each block overwrites start, end and frequency, and performTest
        // builds only a fresh set, so nothing else carries over between blocks.
        TaskExtended te = new TaskExtended();

        {
            te.ivDatum = MyDate.getTage(3, 6, 2017);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2019);
            te.ivPeriodFrequency = 2;

            performTest("2 taegig", te, MyDate.getTage(4, 6, 2017));
            performTest("2 taegig", te, MyDate.getTage(5, 7, 2017));
            performTest("2 taegig", te, MyDate.getTage(5, 8, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(3, 6, 2017);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2019);
            te.ivPeriodFrequency = 74;

            performTest("Donnerstag", te, MyDate.getTage(5, 7, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(3, 6, 2018);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2019);
            te.ivPeriodFrequency = 73;

            // The start lies after the test date, so addDates first stores the first matching
            // weekday on or after the start.
            performTest("Zukunft", te, MyDate.getTage(4, 6, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(8, 6, 2017);
            te.ivPeriodEnd = MyDate.getTage(12, 6, 2017);
            // Four-day period starting after the test date: this yields the start day and the days
            // 2 and 4 after it, and the next step passes the period end and stops the loop.
            te.ivPeriodFrequency = 2;

            performTest("Zukunft 2", te, MyDate.getTage(4, 6, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(3, 6, 2016);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2017);
            te.ivPeriodFrequency = 75;

            // Test date after the period end: addDates returns only the period's last execution
            // date, through its recursive call.
            performTest("Vergangenheit", te, MyDate.getTage(14, 6, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(4, 1, 2015);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2018);
            te.ivPeriodFrequency = 35;

            // Quarterly: the first test date gives monatsDiff 29 and rest 2, the second gives 30
            // and rest 0, so both walks start in the same month.
            performTest("3 Monate a", te, MyDate.getTage(14, 6, 2017));
            performTest("3 Monate b", te, MyDate.getTage(14, 7, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(31, 1, 2015);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2018);
            te.ivPeriodFrequency = 30;

            // Start on day 31: shorter months are cut by getPossibleDate, and test day 14 moves
            // the anchor to the previous month.
            performTest("1 Monat", te, MyDate.getTage(14, 6, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(4, 1, 2015);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2018);
            te.ivPeriodFrequency = 36;

            performTest("halbjaehrlich a", te, MyDate.getTage(14, 6, 2017));
            performTest("halbjaehrlich b", te, MyDate.getTage(14, 7, 2017));
        }

        {
            te.ivDatum = MyDate.getTage(4, 1, 2015);
            te.ivPeriodEnd = MyDate.getTage(3, 6, 2018);
            te.ivPeriodFrequency = 37;

            performTest("jaehrlich a", te, MyDate.getTage(14, 6, 2017));
            performTest("jaehrlich b", te, MyDate.getTage(14, 7, 2017));
        }
    }

    private static void test2()
    {
        TaskExtended te = new TaskExtended();
        
        te.ivDatum = MyDate.getTage(14, 7, 2017);
        te.ivPeriodEnd = MyDate.getTage(14, 8, 2017);
        // 170 is not a direct case in addDates, so dates come only if
        // TaskExtended.getWeekDayPatternIfRelevant returns a pattern for it.
        te.ivPeriodFrequency = 170;
        
        int aktDatum = MyDate.getTage(14, 7, 2017);
        int testDatum = MyDate.getTage(14, 7, 2017);
        
        te.ivNextExecDates = PeriodTaskHelper.getDates(te, testDatum);
        
        showTask(te);
        
        testExecution(te, aktDatum, testDatum);
        
        testDatum = MyDate.getTage(13, 7, 2017);
        // Resetting ivKnipser keeps the previous run's recorded date from dropping dates in this
        // run.
        te.ivKnipser = null;
        testExecution(te, aktDatum, testDatum);
        
        testDatum = MyDate.getTage(12, 7, 2017);
        te.ivKnipser = null;
        testExecution(te, aktDatum, testDatum);

        testDatum = MyDate.getTage(12, 6, 2017);
        te.ivKnipser = null;
        testExecution(te, aktDatum, testDatum);

        testDatum = MyDate.getTage(6, 7, 2017);
        te.ivKnipser = null;
        testExecution(te, aktDatum, testDatum);

        testDatum = MyDate.getTage(7, 7, 2017);
        te.ivKnipser = null;
        testExecution(te, aktDatum, testDatum);
        
    }
    
    private static void testExecution(TaskExtended aTe, int aAktDatum, int aExecDatum)
    {
        // Setting the cache here makes getKnipsDate use aAktDatum as its reference instead of
        // MyDate.HEUTE.
        aTe.ivNextExecDates = PeriodTaskHelper.getDates(aTe, aAktDatum);
        
        System.out.println("Test Ausfuehrung aktuelles Datum:   " + getDateString(aAktDatum));
        System.out.println("Test Ausfuehrung Ausfuehrungsdatum: " + getDateString(aExecDatum));
        
        int knipsDate = PeriodTaskHelper.getKnipsDate(aTe, aExecDatum);
        if (knipsDate != Integer.MIN_VALUE)
        {
            System.out.println("    -> Knipse " + getDateString(knipsDate));

            // Recording the date and rebuilding shows how insertIfNecessary treats dates matched
            // against ivKnipser.
            aTe.ivKnipser = ArrayHelper.enlargeIntArray(aTe.ivKnipser, knipsDate);
            aTe.ivNextExecDates = PeriodTaskHelper.getDates(aTe, aAktDatum);
            
            showDates(aTe.ivNextExecDates, aAktDatum);
        }
        
        System.out.println("-------------------------------------------------------");
    }
    
    private static void performTest(String aLabel, TaskExtended aTe, int aDatum)
    {
        System.out.println("Test: " + aLabel);

        showTask(aTe);

        System.out.println("Testdatum: " + getDateString(aDatum));

        TreeSet res = PeriodTaskHelper.getDates(aTe, aDatum);

        showDates(res, aDatum);
    }

    private static void showDates(TreeSet aDates, int aRefDate)
    {
        System.out.println("........ showDates ReferenceDate: " + getDateString(aRefDate) + " ........");
        int nr = 1;
        Iterator iterator = aDates.iterator();
        while (iterator.hasNext())
        {
            Integer tag = (Integer)iterator.next();
            // Dates before the reference print indented; dates on or after it get a leading plus.
            if (aRefDate > tag.intValue())
            {
                System.out.println("  date " + nr + ": " + getDateString(tag.intValue()));
            }
            else
            {
                System.out.println("+ Date " + nr + ": " + getDateString(tag.intValue()));
            }
            nr++;
        }
        System.out.println(".............................................................................");
    }

    private static String getDateString(int aTage)
    {
        // Joins the date string, the weekday name found in MyDate.WEEKDAYS by getWochentag's index
        // and the raw day number.
        return DatumFormat.getJustDateString(aTage) + " (" + MyDate.WEEKDAYS[MyDate.getWochentag(aTage)] + ")" + " [" + aTage + "]";
    }

    private static void showTask(TaskExtended aTe)
    {
        System.out.println("Task " + aTe.getDatumString());
        System.out.println("    Start: " + getDateString(aTe.ivDatum));
        System.out.println("    Ende:  " + getDateString(aTe.ivPeriodEnd));
    }
}
