/*
 * Lets the user create or edit a private holiday with a fixed day and month, plus optional year
 * limits, in a modal dialog. A single shared dialog instance is built once; each call to
 * specifyPrivateHoliday first loads the given holiday into the fields with adapt, then shows the
 * dialog, then writes the fields back with fillResult only if OK closed it. Listeners on the name
 * field and the combo boxes keep the OK button enabled only while isOK passes. The year-mode combo
 * decides which of the two year rows are shown and how the year limits are stored.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

public class SpecifyPrivateHolidayDialog extends JDialog {

	private static final long serialVersionUID = 115831483438345L;



	// die bestimmen, wo später die verschiedenen Labels etc. landen
	private static final int ROW_NAME		= 0;
	private static final int ROW_MONTH		= 1;
	private static final int ROW_DAY		= 2;
	private static final int ROW_YEAR_MODE	= 3;
	private static final int ROW_YEAR1		= 4;
	private static final int ROW_YEAR2		= 5;


	/**
	 * Day-list models cached by month length, shared by all dialog instances, so each of the
	 * lengths 29, 30 and 31 gets one list of Integers 1..n, built the first time it is needed.
	 */
	private final static HashMap DAY_COMBO_MODELS = new HashMap();

	private static final int YEAR_MODE_IMMER  = 0;
	private static final int YEAR_MODE_GENAU  = 1;
	private static final int YEAR_MODE_AB     = 2;
	private static final int YEAR_MODE_BIS    = 3;
	private static final int YEAR_MODE_ZWISCHEN = 4;

	/**
	 * The dialog is created lazily on the first call and then reused, so every field must be reset
	 * by adapt before each showing.
	 */
	private static SpecifyPrivateHolidayDialog cvInstance = null;

	/**
	 * Zeigt den Dialog modal an. Bei Bestaetigung wird entweder ein neues
	 * HolidayDef-Objekt (falls hdi null ist) oder das HolidayDef aus hdi
	 * befuellt und zurueckgegeben; bei Abbruch null.
	 */
	public static HolidayDef specifyPrivateHoliday(InstituteHolidays.HolidayInfo hdi) {
		if (cvInstance == null) {
			cvInstance = new SpecifyPrivateHolidayDialog();
		}

		cvInstance.adapt(hdi);
		// Cleared before showing, so closing the window without pressing either button counts as a
		// cancel.
		cvInstance.ivWarOK = false;
		// der Dialog soll ja modal sein, also sofort anzeigen.
		// dabei muss mittlerweile bekannt sein, wie gross er werden will...
		WindowUtils.bringUpCenteredDialog(cvInstance, cvInstance.ivWantedWidth, cvInstance.ivWantedHeight, true);
		// und nun steht der Dialog wieder unsichtbar da...
		if (cvInstance.ivWarOK) {
			// Without an existing definition a fresh HolidayDef is filled; otherwise the caller's
			// object is changed in place and returned.
			if (hdi == null || hdi.ivHolidayDef == null) {
				// da ist noch gar kein Objekt vorhanden, also eines erzeugen:
				HolidayDef hd = new HolidayDef();
				cvInstance.fillResult(hd);
				return hd;
			} else {
				cvInstance.fillResult(hdi.ivHolidayDef);
				return hdi.ivHolidayDef;
			}
		} else {
			// es wurde abgebrochen:
			return null;
		}
	}



	// ------------------------------------------------------------------------
	// Membervariablen:

	private JLabel ivLabels[]   =
	{
		new JLabel(Babel.get("HOLIDAY")),
		new JLabel(Babel.get("MONTH")),
		new JLabel(Babel.get("DAY")),
		new JLabel(Babel.get("HYM_YEAR_MODE")),
		new JLabel(Babel.get("HYM_JAHR1")),
		new JLabel(Babel.get("HYM_JAHR2")),
	};

	/**
	 * Each index matches a ROW_ constant and the label at the same index in ivLabels; layout, the
	 * add loop and the height calculation all depend on this pairing.
	 */
	private JComponent ivComps[] =
	{
		new KomfortTextField(),
		new JComboBox(DatumFormat.getBigMonths()),
		new JComboBox(), // wird spaeter gefuellt
		new JComboBox(new String[] {
				Babel.get("HYM_IMMER"),
				Babel.get("HYM_EIN_JAHR"),
				Babel.get("HYM_AB"),
				Babel.get("HYM_BIS"),
				Babel.get("HYM_ZWISCHEN")
			}),
		null, // Jahr 1, wird im Konstruktor erzeugt
		null, // Jahr 2, wird im Konstruktor erzeugt
	};


	private MGButton ivOKButton = MGButton.getRequesterButton(Babel.get("YES"));
	private MGButton ivNOButton = MGButton.getRequesterButton(Babel.get("NO"));

	/**
	 * Year modes in which the first year row is shown; yearPossible looks up the selected mode
	 * index here.
	 */
	private int ivYear1Modes[] = new int[] { YEAR_MODE_GENAU, YEAR_MODE_AB, YEAR_MODE_ZWISCHEN };
	/**
	 * Year modes in which the second year row is shown; only ZWISCHEN is in both lists, so only
	 * that mode shows both years.
	 */
	private int ivYear2Modes[] = new int[] { YEAR_MODE_BIS, YEAR_MODE_ZWISCHEN };

	/**
	 * Set in the constructor to the widest label's preferred width, so every component column
	 * starts at the same x.
	 */
	private int ivLeftWidth  = 0;
	private int ivRightWidth = UIDef.getScaled(250);
	private int ivWantedWidth=0;
	private int ivWantedHeight=0;

	private boolean ivWarOK = false;
	/**
	 * Re-runs the validity check; the name, year and mode listeners all call it with a null event.
	 */
	private ActionListener ivCheckOk = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			ivOKButton.setEnabled(isOK());
		}
	};



	// ------------------------------------------------------------------------
	// Konstruktor:


	private SpecifyPrivateHolidayDialog() {
		super();
		setModal(true);


		// Places every row, hidden ones included, so a hidden year row leaves an empty gap rather
		// than moving the buttons up.
		RequesterPane pane = new RequesterPane(new SimpleLayoutManager() {
			public void layoutContainer(Container pParent) {
				int xl=UIDef.RAND;
				int xr=xl+ivLeftWidth+UIDef.INNER_RAND;
				int y=UIDef.RAND;
				for (int row=0; row<ivLabels.length; row++) {
					ivLabels[row].setBounds(xl, y, ivLeftWidth, UIDef.LINE_HEIGHT);
					ivComps [row].setBounds(xr, y, ivRightWidth, UIDef.LINE_HEIGHT);
					y+= UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
				}

				// The two buttons share the inner width; rw takes the leftover pixel, e.g. inner
				// width 301 with gap 10 gives lw 145 and rw 146.
				int iw=pParent.getSize().width-2*UIDef.RAND;
				int lw=(iw-UIDef.INNER_RAND)/2;
				int rw=iw-UIDef.INNER_RAND-lw;
				ivOKButton.setBounds(xl,                         y, lw, UIDef.BUT_HEIGHT);
				ivNOButton.setBounds(xl+lw+UIDef.INNER_RAND, y, rw, UIDef.BUT_HEIGHT);
			}
		});


		((KomfortTextField)ivComps[ROW_NAME]).addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent pEv) {
				ivCheckOk.actionPerformed(null);
			}
		});

		// The year combos must exist before setSelectedIndex on the mode combo below fires its
		// listener, which calls setVisible on both year rows.
		ivComps[ROW_YEAR1]=new JComboBox(InstituteHolidayDialog.cvAllYears);
		((JComboBox)ivComps[ROW_YEAR1]).setSelectedItem(new Integer(InstituteHolidayDialog.cvThisYear));

		ivComps[ROW_YEAR2]=new JComboBox(InstituteHolidayDialog.cvAllYears);
		((JComboBox)ivComps[ROW_YEAR2]).setSelectedItem(new Integer(InstituteHolidayDialog.cvThisYear));


		((JComboBox)ivComps[ROW_YEAR1]).addActionListener(ivCheckOk);
		((JComboBox)ivComps[ROW_YEAR2]).addActionListener(ivCheckOk);
		((JComboBox)ivComps[ROW_YEAR_MODE]).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent pEv) {
				ivLabels[ROW_YEAR1].setVisible(yearPossible(true));
				ivComps [ROW_YEAR1].setVisible(yearPossible(true));
				ivLabels[ROW_YEAR2].setVisible(yearPossible(false));
				ivComps [ROW_YEAR2].setVisible(yearPossible(false));
				ivCheckOk.actionPerformed(null);
				getContentPane().repaint();
			}
		});
		((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(0);


		((JComboBox)ivComps[ROW_MONTH]).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// korrigiere evtl. die Auswahlmoeglichkeiten fuer die Tage im
				// Monat:
				JComboBox combo=(JComboBox)ivComps[ROW_DAY];
				// The day combo starts empty (size 0), so the first month selection always
				// installs a day list.
				int timVorher=combo.getModel().getSize();
				// Day count is computed against a leap year, so February always offers 29 days
				// and a stored 29 February stays selectable regardless of today's year.
				int timNachher=MyDate.getTageImMonat(((JComboBox)ivComps[ROW_MONTH]).getSelectedIndex()+1, 2000);
				// Switching between months of equal length, e.g. January to March (31 and 31),
				// keeps the current model and with it the chosen day.
				if (timVorher!=timNachher) {
					Integer key=new Integer(timNachher);
					ComboBoxModel model=(ComboBoxModel)DAY_COMBO_MODELS.get(key);
					if (model==null) {
						// diese Monatslaenge noch nicht gesehen, also neue Liste
						// erzeugen:
						Integer vals[] = new Integer[timNachher];
						for (int i=0; i<vals.length; i++) {
							vals[i]=new Integer(i+1);
						}
						model=new DefaultComboBoxModel(vals);
						DAY_COMBO_MODELS.put(key, model);
					}
					combo.setModel(model);
				}
			}
		});
		((JComboBox)ivComps[ROW_MONTH]).setSelectedIndex(0);



		// Runs after the year combos are created, so no null is added to the pane.
		for (int i=0; i<ivLabels.length; i++) {
			pane.add(ivLabels[i]);
			pane.add(ivComps [i]);
			if (ivLabels[i].getPreferredSize().width>ivLeftWidth) {
				ivLeftWidth=ivLabels[i].getPreferredSize().width;
			}
		}

		ivOKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ivWarOK=true;
				setVisible(false);
			}
		});
		pane.add(ivOKButton);

		ivNOButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ivWarOK=false;
				setVisible(false);
			}
		});
		pane.add(ivNOButton);

		// Wanted size is border, label column, gap, the 250-unit scaled component column and
		// border again.
		ivWantedWidth=UIDef.RAND + ivLeftWidth + UIDef.INNER_RAND + ivRightWidth + UIDef.RAND;
		// Height counts all six rows plus one button row, independent of which year rows are
		// visible.
		ivWantedHeight=UIDef.RAND + (ivComps.length)*(UIDef.LINE_HEIGHT+UIDef.INNER_RAND) + UIDef.BUT_HEIGHT + UIDef.RAND;
		// The name field starts empty, so this leaves OK disabled until a name is typed.
		ivCheckOk.actionPerformed(null);

		setContentPane(pane);

		setResizable(false);
	}






	// ------------------------------------------------------------------------
	// Hilfsmethoden:


	private boolean yearPossible(boolean pIsYear1) {
		// Uses the combo's selected index as the mode number, which works because the mode entries
		// are listed in the same order as the YEAR_MODE_ constants.
		if (ArrayHelper.findIndexInArray(
						((JComboBox)ivComps[ROW_YEAR_MODE]).getSelectedIndex(),
						pIsYear1 ? ivYear1Modes : ivYear2Modes
					) != -1)
		{
			return true;
		}

		return false;
	}

	private boolean isOK() {
		if (((KomfortTextField)ivComps[ROW_NAME]).getText().trim().length()==0) {
			// es wurde kein Name angegeben
			return false;
		}

		// Only in ZWISCHEN are both years used, so only there must the first year be no later than
		// the second; equal years pass.
		if (yearPossible(true) && yearPossible(false)) {
			Integer i1=(Integer)((JComboBox)ivComps[ROW_YEAR1]).getSelectedItem();
			Integer i2=(Integer)((JComboBox)ivComps[ROW_YEAR2]).getSelectedItem();
			if (i1.intValue()>i2.intValue()) {
				// Jahr 1 liegt nach Jahr 2
				return false;
			}
		}

		return true;
	}


	private void adapt(InstituteHolidays.HolidayInfo hdi) {
		// Both years are reset to the current year before loading, so a mode that uses only one
		// year still shows a sensible default in the other.
		Integer tyI=new Integer(InstituteHolidayDialog.cvThisYear);
		((JComboBox)ivComps[ROW_YEAR1]).setSelectedItem(tyI);
		((JComboBox)ivComps[ROW_YEAR2]).setSelectedItem(tyI);
		if (hdi == null || hdi.ivHolidayDef == null) {
			// neue bisher nicht vorhandene PrivateHoliday
			((KomfortTextField)ivComps[ROW_NAME]).setText("");
			((JComboBox)ivComps[ROW_MONTH]).setSelectedIndex(0);
			((JComboBox)ivComps[ROW_DAY  ]).setSelectedIndex(0);
			((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(0);
		} else {
			// vorhandener Feiertag, muss dargestellt werden:
			HolidayDef hd=hdi.ivHolidayDef;
			((KomfortTextField)ivComps[ROW_NAME]).setText(hd.ivKennung);
			((JComboBox)ivComps[ROW_MONTH]).setSelectedIndex(hd.ivFixedMonth-1);
			((JComboBox)ivComps[ROW_DAY  ]).setSelectedIndex(hd.ivFixedDay-1);

			if (hd.ivYearRestrictions == null || hd.ivYearRestrictions.length==0) {
				((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(YEAR_MODE_IMMER);
			} else if (hd.ivYearRestrictions.length==1) {
				((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(YEAR_MODE_GENAU);
				((JComboBox)ivComps[ROW_YEAR1]).setSelectedItem(new Integer(hd.ivYearRestrictions[0]));
			} else if (hd.ivYearRestrictions.length==2) {
				// The encoding read here is written by fillResult: null or empty means every year,
				// one value means exactly that year, and -1 at one end of a pair leaves that end
				// open.
				if (hd.ivYearRestrictions[1]==-1) {
					((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(YEAR_MODE_AB);
					((JComboBox)ivComps[ROW_YEAR1]).setSelectedItem(new Integer(hd.ivYearRestrictions[0]));
				} else if (hd.ivYearRestrictions[0]==-1) {
					((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(YEAR_MODE_BIS);
					((JComboBox)ivComps[ROW_YEAR2]).setSelectedItem(new Integer(hd.ivYearRestrictions[1]));
				} else {
					((JComboBox)ivComps[ROW_YEAR_MODE]).setSelectedIndex(YEAR_MODE_ZWISCHEN);
					((JComboBox)ivComps[ROW_YEAR1]).setSelectedItem(new Integer(hd.ivYearRestrictions[0]));
					((JComboBox)ivComps[ROW_YEAR2]).setSelectedItem(new Integer(hd.ivYearRestrictions[1]));
				}
			}
		}
	}

	/**
	 * Values are read back in the same encoding adapt reads; day and month are the selected index
	 * plus one, because the day list holds 1..n and the months are listed in calendar order.
	 */
	private void fillResult(HolidayDef hd) {
		hd.ivKennung   =((KomfortTextField)ivComps[ROW_NAME]).getText().trim();
		hd.ivFixedDay  =((JComboBox)ivComps[ROW_DAY  ]).getSelectedIndex()+1;
		hd.ivFixedMonth=((JComboBox)ivComps[ROW_MONTH]).getSelectedIndex()+1;
		hd.ivWeekday=-1;
		int mode=((JComboBox)ivComps[ROW_YEAR_MODE]).getSelectedIndex();
		// Example: mode AB with year 2025 selected yields {2025, -1}; mode BIS with 2030 yields
		// {-1, 2030}.
		if (mode==YEAR_MODE_IMMER) {
			hd.ivYearRestrictions=null;
		} else if (mode==YEAR_MODE_GENAU) {
			Integer i1=(Integer)((JComboBox)ivComps[ROW_YEAR1]).getSelectedItem();
			hd.ivYearRestrictions=new int[] { i1.intValue() };
		} else if (mode==YEAR_MODE_AB) {
			Integer i1=(Integer)((JComboBox)ivComps[ROW_YEAR1]).getSelectedItem();
			hd.ivYearRestrictions=new int[] { i1.intValue(), -1 };
		} else if (mode==YEAR_MODE_BIS) {
			Integer i2=(Integer)((JComboBox)ivComps[ROW_YEAR2]).getSelectedItem();
			hd.ivYearRestrictions=new int[] { -1, i2.intValue() };
		} else if (mode==YEAR_MODE_ZWISCHEN) {
			Integer i1=(Integer)((JComboBox)ivComps[ROW_YEAR1]).getSelectedItem();
			Integer i2=(Integer)((JComboBox)ivComps[ROW_YEAR2]).getSelectedItem();
			hd.ivYearRestrictions=new int[] { i1.intValue(), i2.intValue() };
 		}
	}






}
