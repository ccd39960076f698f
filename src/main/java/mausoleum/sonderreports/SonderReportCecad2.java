package mausoleum.sonderreports;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import mausoleum.alert.Alert;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.NumberFormatter;
import mausoleum.helper.Zeile;

public class SonderReportCecad2
{
	public static int MODE_RACK = 1;
	public static int MODE_ROOM = 2;
	public static int MODE_BUILDING = 3;
	public static int MODE_DAY = 1;
	public static int MODE_WEEK = 2;
	public static int MODE_MONTH = 3;
	public static int MODE_ALL = 1;
	public static int MODE_FILLED = 2;
	public static int MODE_STICHTAG = 1;
	public static int MODE_DURCHSCHNITT = 2;

	public static String getBabel()
	{
		return "SR_CECAD2";
	}

	public static boolean needsStartAndEnd()
	{
		return true;
	}

	public static void modeAndDatesSelected(int[] modeAndDates)
	{
		MyDate md = null;
		TreeSet allGroups = new TreeSet();
		int[] modi = SonderReportCecad2Dialog.getModi();
		// 1. Dialog anzeigen und
		// 2. Genauigkeit (Tag/Woche/Monat) aus dem Dialog holen
		if (modi != null)
		{
			int entityMode = modi[0];
			int timeMode = modi[1];
			int cageMode = modi[2];
			int calcMode = modi[3];

			// 3. Daten vom Server holen
			String res = (String) RequestManager.createSendAndGetObjectIfFinished((byte) 84, modeAndDates, "service");
			if (res == null || res.length() == 0)
			{
				Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
			}
			else
			{
				// Zeilenformat: Tag|Qualifier;voll,leer|...
				// Qualifier: Base64-codierte, durch Leerzeichen getrennte Felder (Gruppe Rack Raum Gebaeude)
				TreeMap valuesByEntity = new TreeMap();
				String line = null;
				int[] lineFields = null;
				int[] qualFields = null;
				try
				{
					Integer dateKey = null;
					BufferedReader br = new BufferedReader(new StringReader(res));
					for (line = br.readLine(); line != null; line = br.readLine())
					{
						if (line.length() == 0)
						{
							continue;
						}
						lineFields = Zeile.getTrenner(line, '|', '\u0000', lineFields);
						int day = Zeile.getInt(line, lineFields, '\u0000', 0, Integer.MIN_VALUE);
						if (day == Integer.MIN_VALUE)
						{
							continue;
						}

						if (timeMode == MODE_DAY)
						{
							dateKey = new Integer(day);
						}
						else if (timeMode == MODE_WEEK)
						{
							int[] kwYear = new int[2];
							MyDate.fillKWInfo(day, kwYear);
							int yearAndWeek = kwYear[0] * 10000 + kwYear[1];
							dateKey = new Integer(yearAndWeek);
						}
						else if (timeMode == MODE_MONTH)
						{
							md = new MyDate(day);
							int monthAndYear = md.ivMonat * 10000 + md.ivJahr;
							dateKey = new Integer(monthAndYear);

						}

						for (int i = 1; i < lineFields.length; i++)
						{
							String part = Zeile.getString(line, i, null, lineFields, '\u0000');
							if (part == null || part.length() == 0)
							{
								continue;
							}

							int ind = part.indexOf(";");
							if (ind == -1)
							{
								continue;
							}

							String qual = part.substring(0, ind);
							String zahlen = part.substring(ind + 1, part.length());
							int voll = 0;
							int leer = 0;
							int zind = zahlen.indexOf(",");
							try
							{
								if (zind != -1)
								{
									voll = Integer.parseInt(zahlen.substring(0, zind));
									leer = Integer.parseInt(zahlen.substring(zind + 1, zahlen.length()));
								}
							}
							catch (Exception e)
							{
							}
							int anzahl = voll;
							if (cageMode == MODE_ALL)
							{
								anzahl += leer;
							}

							qualFields = Zeile.getTrenner(qual, ' ', '\u0000', qualFields);
							String group = Zeile.getString(qual, 0, "", qualFields, '\u0000');
							group = Base64Manager.getDecodedString(group);
							allGroups.add(group);

							String entity = Zeile.getString(qual, entityMode, "", qualFields, '\u0000');
							entity = Base64Manager.getDecodedString(entity);
							String rack = Zeile.getString(qual, 1, "", qualFields, '\u0000');
							rack = Base64Manager.getDecodedString(rack);

							TreeMap entityValuesByDate = (TreeMap) valuesByEntity.get(entity);
							if (entityValuesByDate == null)
							{
								entityValuesByDate = new TreeMap();
								valuesByEntity.put(entity, entityValuesByDate);
							}
							TreeMap dateValuesByGroup = (TreeMap) entityValuesByDate.get(dateKey);
							if (dateValuesByGroup == null)
							{
								dateValuesByGroup = new TreeMap();
								entityValuesByDate.put(dateKey, dateValuesByGroup);
							}
							TreeMap groupValuesByRack = (TreeMap) dateValuesByGroup.get(group);
							if (groupValuesByRack == null)
							{
								groupValuesByRack = new TreeMap();
								dateValuesByGroup.put(group, groupValuesByRack);
							}
							Point p = (Point) groupValuesByRack.get(rack);
							if (p == null)
							{
								p = new Point();
								groupValuesByRack.put(rack, p);
							}
							if (calcMode == MODE_STICHTAG)
							{
								p.x = anzahl;
								p.y = 1;
							}
							else if (calcMode == MODE_DURCHSCHNITT)
							{
								p.x += anzahl;
								p.y++;
							}

						}

					}
				}
				catch (Exception e)
				{
				}
				// Kopf hinzufügen
				StringBuilder msb = new StringBuilder();
				Iterator entityIterator = valuesByEntity.keySet().iterator();
				String entityKey = null;
				while (entityIterator.hasNext())
				{
					entityKey = (String) entityIterator.next();
					// Kopfzeile
					if (entityMode == MODE_RACK)
					{
						msb.append(Babel.get("RACK"));
					}
					else if (entityMode == MODE_ROOM)
					{
						msb.append(Babel.get("ROOM"));
					}
					else if (entityMode == MODE_BUILDING)
					{
						msb.append(Babel.get("BUILDING"));
					}
					msb.append("\t").append(entityKey);
					Iterator groupIterator = allGroups.iterator();
					String group = null;
					while (groupIterator.hasNext())
					{
						group = (String) groupIterator.next();
						msb.append("\t").append(group);
					}
					msb.append("\n");

					TreeMap entityValuesByDate = (TreeMap) valuesByEntity.get(entityKey);
					if (entityValuesByDate != null)
					{
						Iterator dateIterator = entityValuesByDate.keySet().iterator();
						while (dateIterator.hasNext())
						{
							Integer dateInt = (Integer) dateIterator.next();
							int date = dateInt.intValue();
							TreeMap dateValuesByGroup = (TreeMap) entityValuesByDate.get(dateInt);
							if (timeMode == MODE_DAY)
							{
								msb.append(DatumFormat.getVeryShortDateString(date)).append("\t");
								int wochentag = MyDate.getWochentag(date);
								msb.append(DatumFormat.weekday(wochentag));
							}
							else if (timeMode == MODE_WEEK)
							{
								int kw = date / 10000;
								int year = date - (10000 * kw);
								msb.append("KW ").append(kw).append("\t");
								msb.append(year);
							}
							else if (timeMode == MODE_MONTH)
							{
								int month = date / 10000;
								int year = date - (10000 * month);
								msb.append(DatumFormat.monthBig(month - 1)).append("\t");
								msb.append(year);
							}

							// Gruppen
							Iterator dateGroupIterator = allGroups.iterator();
							while (dateGroupIterator.hasNext())
							{
								group = (String) dateGroupIterator.next();
								msb.append("\t");
								double sum = 0.0D;
								TreeMap groupValuesByRack = (TreeMap) dateValuesByGroup.get(group);
								if (groupValuesByRack != null)
								{
									Iterator pointIterator = groupValuesByRack.values().iterator();
									while (pointIterator.hasNext())
									{
										Point p = (Point) pointIterator.next();
										int vol = p.x;
										int count = p.y;
										sum += (double) vol / (double) count;

									}
								}
								if (sum != 0.0D)
								{
									msb.append(NumberFormatter.formatNumberString(sum, 2));
								}
							}
							msb.append("\n");
						}
					}
					msb.append("\n\n");
				}

				Iterator entityValuesIterator = valuesByEntity.values().iterator();
				while (entityValuesIterator.hasNext())
				{
					TreeMap entityValuesByDate = (TreeMap) entityValuesIterator.next();
					Iterator dateValuesIterator = entityValuesByDate.values().iterator();
					while (dateValuesIterator.hasNext())
					{
						TreeMap dateValuesByGroup = (TreeMap) dateValuesIterator.next();
						Iterator groupValuesIterator = dateValuesByGroup.values().iterator();
						while (groupValuesIterator.hasNext())
						{
							TreeMap groupValuesByRack = (TreeMap) groupValuesIterator.next();
							groupValuesByRack.clear();
						}
						dateValuesByGroup.clear();
					}
					entityValuesByDate.clear();
				}
				valuesByEntity.clear();
				valuesByEntity = null;

				ClipboardObject.manageCopy(null, msb.toString());
				Alert.showAlert(Babel.get("DATAINCLIPBOARD"), true);

			}
		}
	}

	public static boolean handleRequest(ObjectRequest or)
	{
		return SonderReportCecad.handleRequest(or, "src2_");
	}
}
