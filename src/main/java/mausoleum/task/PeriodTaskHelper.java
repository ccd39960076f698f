/*
 * Computes the execution dates of a periodic task and maps an action date onto one of them.
 * getDates and addDates expand the task's start, period end and frequency code into a sorted set
 * of int day numbers. Every candidate date passes through insertIfNecessary, which drops it, keeps
 * it or resets the set. getKnipsDate and getPotentialKnipsDatesForTADone read the task's cached
 * ivNextExecDates, building it for MyDate.HEUTE when it is null. They return the nearest fitting
 * date, or Integer.MIN_VALUE when none fits.
 */
package mausoleum.task;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.MyDate;

import java.util.Iterator;
import java.util.TreeSet;

import mausoleum.mouse.TaskExtended;
import mausoleum.requester.calendar.WeekdayPanel;

public abstract class PeriodTaskHelper
{
    /**
     * Largest number of days an action date may lie before the next execution date for
     * getKnipsDate to snap forward to that date.
     */
    private static int MAX_DIFF_NACHHER = 7;

    /**
     * Finds the execution date a finished action belongs to: the latest cached date on or before
     * aActionDate; failing that, the earliest later date lying before the task's latest knips
     * date. Example: dates {10, 17, 24} and action 20 give 17; action 5 gives 10, unless
     * getLatestKnipsDate returns a limit of 10 or less.
     */
    public static int getPotentialKnipsDatesForTADone(TaskExtended aTaskExt, int aActionDate)
    {
        // The lazily built set is stored on the task, so later calls reuse it until the field is
        // assigned again.
        if (aTaskExt.ivNextExecDates == null)
        {
            aTaskExt.ivNextExecDates = getDates(aTaskExt, MyDate.HEUTE);
        }

        int sKnipsDate = Integer.MIN_VALUE;

        TreeSet ned = aTaskExt.ivNextExecDates;
        if (!ned.isEmpty()) // Fehler abfangen
        {
            // Integer.MIN_VALUE means no limit; otherwise a later date qualifies only if it lies
            // strictly before this value.
            int latestKnipsDate = aTaskExt.getLatestKnipsDate();

            Integer lastVorherOderGleich = null;
            Integer firstNachher = null;

            Iterator iterator = ned.iterator();
            while (iterator.hasNext() && firstNachher == null)
            {
                Integer dateI = (Integer)iterator.next();
                if (dateI.intValue() <= aActionDate)
                {
                    lastVorherOderGleich = dateI;
                }
                else if (dateI.intValue() > aActionDate && firstNachher == null && (latestKnipsDate == Integer.MIN_VALUE || dateI.intValue() < latestKnipsDate)) // unbedingt vor latest Knipsdate
                {
                    firstNachher = dateI;
                }
            }

            if (lastVorherOderGleich != null)
            {
                sKnipsDate = lastVorherOderGleich.intValue();
            }
            else if (firstNachher != null)
            {
                sKnipsDate = firstNachher.intValue();
            }
        }

        return sKnipsDate;
    }

    /**
     * Maps an action date to the execution date it is booked against. An exact match wins.
     * Otherwise the nearest earlier date is used, unless the action lies in the last third of the
     * gap and at most MAX_DIFF_NACHHER days before the next date. With no earlier date, a next
     * date within that distance is used; Integer.MIN_VALUE means nothing fits.
     */
    public static int getKnipsDate(TaskExtended aTaskExt, int aActionDate)
    {
        if (aTaskExt.ivNextExecDates == null)
        {
            aTaskExt.ivNextExecDates = getDates(aTaskExt, MyDate.HEUTE);
        }

        int sKnipsDate = Integer.MIN_VALUE;

        TreeSet ned = aTaskExt.ivNextExecDates;
        if (!ned.isEmpty()) // Fehler abfangen
        {
            // Exact hit: the action falls on a scheduled date, so the distance rules below are
            // skipped.
            if (ned.contains(new Integer(aActionDate)))
            {
                sKnipsDate = aActionDate;
            }
            else
            {
                int latestKnipsDate = aTaskExt.getLatestKnipsDate();

                Integer lastVorher = null;
                Integer firstNachher = null;

                Iterator iterator = ned.iterator();
                // Ascending iteration lets the loop stop at the first qualifying later date;
                // lastVorher is then the closest earlier date.
                while (iterator.hasNext() && firstNachher == null)
                {
                    Integer dateI = (Integer)iterator.next();
                    if (dateI.intValue() < aActionDate)
                    {
                        lastVorher = dateI;
                    }
                    else if (dateI.intValue() > aActionDate && firstNachher == null && (latestKnipsDate == Integer.MIN_VALUE || dateI.intValue() < latestKnipsDate)) // unbedingt vor latest Knipsdate
                    {
                        firstNachher = dateI;
                    }
                }

                if (firstNachher == null && lastVorher == null)
                {
                    sKnipsDate = Integer.MIN_VALUE;
                }
                else
                if (firstNachher == null)
                {
                    sKnipsDate = lastVorher.intValue();
                }
                else 
                if (lastVorher != null)
                {
                    // Both neighbours exist; rubikon, computed with integer division, marks the
                    // start of the last third of the gap. Example: lastVorher 100 and firstNachher
                    // 130 give vorneFix 10 and rubikon 120. Action 125 is 5 days ahead, so 130 is
                    // chosen; action 121 is 9 days ahead, over the limit, so 100 is chosen.
                    int fixDelta = firstNachher.intValue() - lastVorher.intValue();
                    int vorneFix = fixDelta / 3;
                    int rubikon = firstNachher.intValue() - vorneFix;

                    // Both tests must hold: short gaps are decided by rubikon, long gaps by the
                    // 7-day limit. Example: 100 and 107 give rubikon 105, so action 105 maps to
                    // 107 and action 104 maps to 100.
                    if (aActionDate >= rubikon && firstNachher.intValue() - aActionDate <= MAX_DIFF_NACHHER) // nahe dran am firstNachher
                    {
                        sKnipsDate = firstNachher.intValue();
                    }
                    else
                    {
                        sKnipsDate = lastVorher.intValue();
                    }
                }
                else
                {
                    // Only a later date exists. Example: action 10 and next date 17 give delta 7
                    // and pick 17; a next date of 18 leaves Integer.MIN_VALUE.
                    int delta = firstNachher.intValue() - aActionDate;
                    if (delta <= MAX_DIFF_NACHHER)
                    {
                        sKnipsDate = firstNachher.intValue();
                    }
                }
            }
        }

        return sKnipsDate;
    }

    public static TreeSet getDates(TaskExtended aTaskExt, int aRefDate)
    {
        TreeSet res = new TreeSet();
        
        addDates(aTaskExt, aRefDate, res);
        
        return res;
    }
    
    /**
     * Clears aResultArr and refills it in ascending order. The window ends 30 days after the
     * caller's aRefDate, is longer for month steps and never goes past ivPeriodEnd.
     * insertIfNecessary clears the set at each date up to the reference date, so at most the
     * latest such date remains, followed by later dates.
     */
    public static void addDates(TaskExtended aTaskExt, int aRefDate, TreeSet aResultArr)
    {
        int maxDate = aRefDate + 30;
        
        aResultArr.clear();
        
        // Task not started yet: first store its first real execution day, using a bound of ivDatum
        // + 10, which covers a first weekday up to 6 days later. The fill below then works from
        // ivDatum.
        if (aTaskExt.ivDatum > aRefDate)
        {
            insertIfNecessary(aTaskExt, getFirstDayOfTask(aTaskExt), aResultArr, aTaskExt.ivDatum + 10, aRefDate);
            aRefDate = aTaskExt.ivDatum;
        }
        
        // Past the period end: only the last date of the period is kept, taken from a recursive
        // run with ivPeriodEnd as the reference.
        if (aRefDate > aTaskExt.ivPeriodEnd)
        {
            TreeSet ts = getDates(aTaskExt, aTaskExt.ivPeriodEnd);
            if (!ts.isEmpty())
            {
                aResultArr.add(ts.last());
            }
            return;
        }
        
        int frequency = aTaskExt.ivPeriodFrequency;
        int weekDayPattern = TaskExtended.getWeekDayPatternIfRelevant(frequency);
        if (weekDayPattern != -1)
        {
            frequency = 128;
        }
        
        // frequency codes: 0..14 day intervals, 30..37 month intervals, 70..76 single weekdays, 128 weekday pattern
        switch (frequency)
        {
            case 0:
            case 1:
            {
                fillDayCountArr(aTaskExt, aRefDate, 1, aResultArr, maxDate);
                break;
            }
            case 2:
            {
                fillDayCountArr(aTaskExt, aRefDate, 2, aResultArr, maxDate);
                break;
            }
            case 3:
            {
                fillDayCountArr(aTaskExt, aRefDate, 3, aResultArr, maxDate);
                break;
            }
            case 4:
            {
                fillDayCountArr(aTaskExt, aRefDate, 4, aResultArr, maxDate);
                break;
            }
            case 7:
            {
                fillDayCountArr(aTaskExt, aRefDate, 7, aResultArr, maxDate);
                break;
            }
            case 14:
            {
                fillDayCountArr(aTaskExt, aRefDate, 14, aResultArr, maxDate);
                break;
            }
            case 30:
            {
                fillMonthArr(aTaskExt, aRefDate, 1, aResultArr, maxDate);
                break;
            }
            case 34:
            {
                fillMonthArr(aTaskExt, aRefDate, 2, aResultArr, maxDate);
                break;
            }
            case 35:
            {
                fillMonthArr(aTaskExt, aRefDate, 3, aResultArr, maxDate);
                break;
            }
            case 36:
            {
                fillMonthArr(aTaskExt, aRefDate, 6, aResultArr, maxDate);
                break;
            }
            case 37:
            {
                fillMonthArr(aTaskExt, aRefDate, 12, aResultArr, maxDate);
                break;
            }
            case 70:
            {
                // Weekday codes pass MyDate.getWochentag indices: code 70 maps to index 6, and
                // codes 71 to 76 map to 0 to 5.
                fillWeekDayArr(aTaskExt, aRefDate, 6, aResultArr, maxDate);
                break;
            }
            case 71:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 0, aResultArr, maxDate);
                break;
            }
            case 72:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 1, aResultArr, maxDate);
                break;
            }
            case 73:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 2, aResultArr, maxDate);
                break;
            }
            case 74:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 3, aResultArr, maxDate);
                break;
            }
            case 75:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 4, aResultArr, maxDate);
                break;
            }
            case 76:
            {
                fillWeekDayArr(aTaskExt, aRefDate, 5, aResultArr, maxDate);
                break;
            }
            case 128:
            {
                fillMoreDaysArr(aTaskExt, aRefDate, weekDayPattern, aResultArr, maxDate);
                break;
            }
        }        
    }

    private static void fillDayCountArr(TaskExtended aTaskExt, int aRefDate, int aFrequency, TreeSet aResultArr, int aMaxDate)
    {
        fillFreqArr(aTaskExt, getDayCountStart(aTaskExt, aRefDate, aFrequency), aFrequency, aResultArr, aMaxDate, aRefDate);
    }

    private static void fillWeekDayArr(TaskExtended aTaskExt, int aRefDate, int aDesiredWeekDay, TreeSet aResultArr, int aMaxDate)
    {
        fillFreqArr(aTaskExt, getWeekDayStart(aTaskExt, aRefDate, aDesiredWeekDay), 7, aResultArr, aMaxDate, aRefDate);
    }
    
    /**
     * Builds each selected weekday's dates separately in ts1 and merges them into ts2. It then
     * feeds the merged dates through insertIfNecessary in ascending order, so the reset rules
     * apply across all the weekdays together. Bit SUB_FREQS[ii] selects weekday index
     * SUB_FREQ_DAYS[ii].
     */
    private static void fillMoreDaysArr(TaskExtended aTaskExt, int aRefDate, int aWeekDayPattern, TreeSet aResultArr, int aMaxDate)
    {
        TreeSet ts1 = new TreeSet();
        TreeSet ts2 = new TreeSet();
        
        for (int ii = 0; ii < WeekdayPanel.SUB_FREQS.length; ii++)
        {
            if ((aWeekDayPattern & WeekdayPanel.SUB_FREQS[ii]) != 0)
            {
                ts1.clear();
                fillWeekDayArr(aTaskExt, aRefDate, WeekdayPanel.SUB_FREQ_DAYS[ii], ts1, aMaxDate);
                ts2.addAll(ts1);
            }
        }
        
        Iterator iterator = ts2.iterator();
        while (iterator.hasNext())
        {
            Integer td = (Integer)iterator.next();
            insertIfNecessary(aTaskExt, td, aResultArr, aMaxDate, aRefDate);
        }        
    }

    /**
     * Returns the grid date aligned to ivDatum that lies strictly before aRefDate, or aRefDate
     * itself for step 1. Example: ivDatum 100, aRefDate 107 and step 3 give rest 1 and start 106;
     * aRefDate 106 gives rest 0 and start 103, so 106 is reached on the second step.
     */
    private static int getDayCountStart(TaskExtended aTaskExt, int aRefDate, int aFrequency)
    {
        int vorne = aRefDate;
        
        if (aFrequency != 1)
        {
            int delta = aRefDate - aTaskExt.ivDatum;
            int rest = delta % aFrequency;
            vorne = aRefDate - (rest == 0 ? aFrequency : rest);  
        }
        
        return vorne;
    }

    /**
     * Returns the latest date with weekday index aDesiredWeekDay strictly before aRefDate, 1 to 7
     * days back. Example: reference weekday 3 and desired 1 give 2 days back; desired 5 gives -2 +
     * 7 = 5; the same weekday gives a full week.
     */
    private static int getWeekDayStart(TaskExtended aTaskExt, int aRefDate, int aDesiredWeekDay)
    {
        int refWeekDay = MyDate.getWochentag(aRefDate);        
        int delta = refWeekDay - aDesiredWeekDay;
        
        if (delta < 0)
        {
            delta += 7;
        }

        return aRefDate - (delta == 0 ? 7 : delta);
    }
    
    private static void fillFreqArr(TaskExtended aTaskExt, int aStartDate, int aFrequency, TreeSet aResultArr, int aMaxDate, int aRefDate)
    {
        int datum = aStartDate;
        
        boolean cont = true;
        
        while (cont)
        {
            cont = insertIfNecessary(aTaskExt, datum, aResultArr, aMaxDate, aRefDate);
            datum += aFrequency;
        }
    }
    
    /**
     * Judges one candidate, with candidates arriving in ascending order. It returns false only
     * past ivPeriodEnd or aMaxPossibleDate, which ends the callers' loops. Dates before ivDatum
     * are skipped. If findIndexGreaterOrEqualInArray gives an index for aDatum in ivKnipser,
     * everything gathered so far is discarded and the date is not added. A date on or before
     * aRefDate also discards earlier dates but is kept.
     */
    private static boolean insertIfNecessary(TaskExtended aTaskExt, int aDatum, TreeSet aArr, int aMaxPossibleDate, int aRefDate)
    {
        if (aDatum > aTaskExt.ivPeriodEnd || aDatum > aMaxPossibleDate)
        {
            return false;
        }

        boolean doit = true;
        
        if (aDatum < aTaskExt.ivDatum)
        {
            doit = false;
        }
        else if (ArrayHelper.findIndexGreaterOrEqualInArray(aDatum, aTaskExt.ivKnipser) != -1)
        {
            aArr.clear();
            doit = false;
        }
        else if (aDatum <= aRefDate)
        {
            aArr.clear();
        }
                
        if (doit)
        {
            aArr.add(new Integer(aDatum));
        }
        
        return true;
    }

    /**
     * Gives the first execution day on or after ivDatum. For weekday codes and patterns this is
     * the earliest matching weekday in ivDatum..ivDatum+6; a start 1 to 7 days back gains 7 once.
     * For all other codes it is ivDatum itself.
     */
    private static int getFirstDayOfTask(TaskExtended aTaskExt)
    {
        int datum = -1;

        int frequency = aTaskExt.ivPeriodFrequency;
        int weekDayPattern = TaskExtended.getWeekDayPatternIfRelevant(frequency);
        if (weekDayPattern != -1)
        {
            frequency = 128;
        }
        
        switch (frequency)
        {
            case 70:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 6);
                break;
            }
            case 71:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 0);
                break;
            }
            case 72:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 1);
                break;
            }
            case 73:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 2);
                break;
            }
            case 74:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 3);
                break;
            }
            case 75:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 4);
                break;
            }
            case 76:
            {
                datum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, 5);
                break;
            }
            case 128:
            {
                datum = Integer.MAX_VALUE;
                
                for (int ii = 0; ii < WeekdayPanel.SUB_FREQS.length; ii++)
                {
                    if ((weekDayPattern & WeekdayPanel.SUB_FREQS[ii]) != 0)
                    {
                        int tdatum = getWeekDayStart(aTaskExt, aTaskExt.ivDatum, WeekdayPanel.SUB_FREQ_DAYS[ii]);
                        if (tdatum < datum)
                        {
                            datum = tdatum;
                        }
                    }
                }
                
                break;
            }
        }
        
        if (datum != -1)
        {
            while (datum < aTaskExt.ivDatum)
            {
                datum += 7;
            }
        }
        else
        {
            datum = aTaskExt.ivDatum;
        }
        
        return datum;
    }

    /**
     * Anchors on ivDatum's day of month and steps back from aRefDate to a month on the aAnzMonths
     * grid counted from ivDatum's month, then walks forward. Example: start on day 4 of month 1,
     * reference on day 14 of month 6 two years later, step 3. Day 14 >= 4 keeps month 6;
     * monatsDiff 29 gives rest 2, so the walk starts in month 4 and continues with months 7 and
     * 10.
     */
    private static void fillMonthArr(TaskExtended aTaskExt, int aRefDate, int aAnzMonths, TreeSet aResultArr, int aMaxDate)
    {
        MyDate erstesMD = new MyDate(aTaskExt.ivDatum);
        int erstesTAG = erstesMD.ivTag;
        int erstesMONAT = erstesMD.ivMonat;
        int erstesJAHR = erstesMD.ivJahr;

        MyDate refMD = new MyDate(aRefDate);
        int refTAG = refMD.ivTag;
        int refMONAT = refMD.ivMonat;
        int refJAHR = refMD.ivJahr;

        if (refTAG >= erstesTAG)
        {
            refTAG = erstesTAG;
        }
        else
        {
            refTAG = erstesTAG;
            refMONAT--;
            if (refMONAT < 1)
            {
                refMONAT += 12;
                refJAHR--;
            }
        }

        int monatsDeltaFin = 1;

        // Monthly tasks start at the anchor; other steps go back rest months, or a full step when
        // rest is 0. Example: with the reference in month 7 instead, monatsDiff is 30 and rest is
        // 0, so the walk again starts 3 months back in month 4.
        if (aAnzMonths == 1)
        {
            monatsDeltaFin = 0;
        }
        else
        {
            int monatsDiff = (refJAHR - erstesJAHR) * 12 + (refMONAT - erstesMONAT);
            int rest = monatsDiff % aAnzMonths;

            monatsDeltaFin = rest == 0 ? aAnzMonths : rest;
        }

        refMONAT -= monatsDeltaFin;
        while (refMONAT < 1)
        {
            refMONAT += 12;
            refJAHR--;
        }

        boolean cont = true;
        while (cont)
        {
            int datum = getPossibleDate(refTAG, refMONAT, refJAHR);
            // Widening by 50 days per step keeps the next grid date inside the window even for
            // yearly steps (30 + 600 days).
            cont = insertIfNecessary(aTaskExt, datum, aResultArr, aMaxDate + aAnzMonths * 50, aRefDate);
            refMONAT += aAnzMonths;
            while (refMONAT > 12)
            {
                refMONAT -= 12;
                refJAHR++;
            }
        }
    }

    /**
     * Example: day 31 in a 30-day month becomes day 30; in February it becomes 28 or 29, depending
     * on the leap year.
     */
    private static int getPossibleDate(int refTAG, int refMONAT, int refJAHR)
    {
        // step back to the last existing day of the month
        while (!MyDate.isTagExistent(refTAG, refMONAT, refJAHR))
        {
            refTAG--;
        }
        return MyDate.getTage(refTAG, refMONAT, refJAHR);
    }
}
