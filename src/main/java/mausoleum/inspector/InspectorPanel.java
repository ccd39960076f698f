package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.CagePane;
import mausoleum.inspector.panels.DocumentsPane;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.panels.MousePane;
import mausoleum.inspector.panels.TasksPane;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTMouse;
import mausoleum.ui.UIDef;

/**
* Grundlage fuer alle Inspektoren. Von hier aus kann die komplette Darstellung
* und Funktionalitaet eines Inspektors gesteuert werden. Dies umfasst vor allem die
* Verwaltung der Darstellenden Komponenten (->Tabbed Panes), den Status von Buttons (schauen ob zwischen verschiedenen Objekten gewaehlt
* wurden etc) und das Abschicken von Consolenbefehlen.
*/
public abstract class InspectorPanel extends JPanel implements LayoutManager
{
	private static final long serialVersionUID = 132313L;

	/**
	* Titel des Panels ("<TYP>-Inspektor")
	*/
	protected final String ivTitle;

	/**
	* Button zum Erzeugen neuer Objekte von diesem Typ ("neu")
	*/
	private final MGButton ivNewButton;

	/**
	* Button zum Loeschen von Objekten
	*/
	private final MGButton ivRemoveButton;

	/**
	* Button zum Uebertragen geaenderter Felder
	*/
	private final MGButton ivSetButton;

	/**
	* ChangeSensitives, die vom Inspektor registriert wurden (eigentlich deren Felder)
	*/
	protected final Vector ivChangeSensitives = new Vector();

	/**
	* Registrierte InspektorActionButtons (dabei hat der Schluessel die Gleiche Bedeutung wie im String[]) (und nicht der Titel!)
	*/
	public final HashMap ivActionButtons = new HashMap(10);


	/**
	* Derzeit selektierte Objekte (ivActTable)
	*/
	public final Vector ivSelObjects = new Vector();

	/**
	* Zur Performancesteigerung: extended identifiers von allen selektierten Objekten, so kann man
	* schnell feststellen, ob gerade eine neue Selektion hereingekommen ist
	*/
	private final TreeSet ivSelExtIds = new TreeSet();

	/**
	* Aktuelle Tabelle mit der Selektion
	*/
	public MausoleumTable ivActTable = null;

	/**
	* Panel indem die verschiedenen Tabs eingebettet sind.
	*/
	private IPTabbedPane ivTabbedPane = null;

	/**
	* Tabelle fuer ChangeSensitives im Inspector
	*/
	protected SensitiveTable ivSensitiveTable = null;

	/**
	* Panel, das die Action-Spalte repraesentiert
	*/
	protected BorderPanel ivActionPanel = null;

	/**
	* Buttons, die auf der Action-Spalte vorhanden sind.
	*/
	private Vector ivActionPanelButtons = new Vector();

  /**
  * Bundle von allen Buttondefinitionen und einem Layoutmanager fuer die Actionspalte.
  */
  private final ActionBundleSimple ivActionBundle = createActionBundle();




	/**
	* Erzeugt das Panel.
	*/
	public InspectorPanel(int objectType, String title) {
		// Registration with Inspector happens before the buttons and tabs exist, so anything
		// Inspector does with the panel immediately must not rely on them.
		this.ivTitle = title + "-" + Babel.get("INSPECTOR");
		Inspector.addPanel(this, objectType);
		this.setLayout(this);
		this.setOpaque(false);

		this.ivNewButton = MGButton.getNewRemSetButton(Babel.get("IBNEW"), this);
		this.ivNewButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Every button click first reports activity to DormantPanel before running the
				// action.
				DormantPanel.actionDone();
				doNew(true);
			}
		});

		this.ivRemoveButton = MGButton.getNewRemSetButton(Babel.get("IBREMOVE"), this);
		this.ivRemoveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				DormantPanel.actionDone();
				doRemove(true);
			}
		});

		this.ivSetButton = MGButton.getNewRemSetButton(Babel.get("IBSET"), this);
		this.ivSetButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				DormantPanel.actionDone();
				doTheSet();
			}
		});

		this.ivTabbedPane = new IPTabbedPane(this);
		this.add(this.ivTabbedPane);

		//Erzeugt ActionButtons
		final String[] defs = getActionDefs();
		if(defs != null) {
			final JPanel mp = new JPanel(getActionLayout());
			mp.setOpaque(false);
			for(int i = 0; i < defs.length; i++) {
				final InspectorActionButton iab = InspectorActionButton.createButton(defs[i], this.ivActionButtons, mp);
				this.ivActionPanelButtons.add(iab);
			}

			this.ivActionPanel = new BorderPanel(mp, Babel.get( "ACTIONS" ));
			this.add(this.ivActionPanel);
		}
	}

	/**
	* Im Falle eines gewuenschten Neu Befehls
	* Inhalt sollte bei den Konkreten Panels immer nach der exakt gleichen
	* Struktur ablaufen, da eigentlich nur das Befehlskomamndo geaendert wird
	*/
	abstract public boolean doNew(boolean doIt);

	/**
	* Im Falle eines gewuenschten remove Befehls.
	* Inhalt sollte bei den Konkreten Panels immer nach der exakt gleichen
	* Struktur ablaufen, da eigentlich nur das Befehlskomamndo geaendert wird
	*/
	abstract public boolean doRemove(boolean doIt);

  /**
  * Liefert ein Element, das die 2 Spalten der Actionbereichs festlegt: Buttons und Layout
  */
  abstract public ActionBundleSimple createActionBundle();

  /**
  * Liefert die Hoehe des ActionBundles (ohne Bundle wird 0 geliefert)
  */
  private final int getActionHeight() {
    return this.ivActionBundle == null ? 0 : this.ivActionBundle.getNeededHeight();
  }

  /**
  * Liefert eine Liste von den Titeln der ActionButtons oder <b>null</b>, wenn keine Actionbuttons vorhanden sind
  */
  private final String[] getActionDefs() {
    return this.ivActionBundle == null ? null : this.ivActionBundle.ivButtDefs;
  }

  /**
  * Liefert den LayoutMAnager zum Rechnen oder <b>null</b>, wenn keiner vorhanden ist
  */
  private final LayoutManager getActionLayout() {
    return this.ivActionBundle == null ? null : this.ivActionBundle.ivLayoutmanager;
  }

	/**
	* Liefert, ob ein neues Objekt angelegt werden darf
	*/
	public boolean isNewAllowed() {
		return doNew(false);
	}

	/**
	* Liefert, ob die selektierten Objekte entfernt werden duerfen
	*/
	public boolean isRemoveAllowed() {
		return doRemove(false);
	}

	/**
	* Liefert, ob ueberhaupt irgendeine Selektion besteht
	*/
	public boolean hasSelection() {
		if(this.ivSelObjects.isEmpty())return false;
		return true;
	}

	/**
	* Methode fuer Standardfaelle, fuegt ein MousePane als Tab der Maeuse hinzu.
	*	mouseTableModel-> MausoleumTableModell, das die Mause darstellt
	*/
	protected void addMouseTab(String convMouseTableTitle, MTMouse mouseTableModel) {
		this.addMouseTabIndependentOfServiceGroup(convMouseTableTitle, mouseTableModel);
	}

	protected void addMouseTabIndependentOfServiceGroup(String convMouseTableTitle, MTMouse mouseTableModel) {
		this.ivTabbedPane.addTab(Babel.get("MICE"), new MousePane(convMouseTableTitle, mouseTableModel));
	}


	protected void addCageTab(String convCageTableTitle, MTCage cageTableModel) {
		this.addCageTabIndependentOfServiceGroup(convCageTableTitle, cageTableModel);
	}

	protected void addCageTabIndependentOfServiceGroup(String convCageTableTitle, MTCage cageTableModel) {
		this.ivTabbedPane.addTab(Babel.get( "CAGES" ), new CagePane(convCageTableTitle, cageTableModel));
	}

	protected void addTaskTable() {
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker()) {
			this.ivTabbedPane.addTab(Babel.get( "TASKS" ), new TasksPane());
		}
	}


	protected DocumentsPane addDocumentsTab(String addPrivilege, String removePrivilege, String showPrivilege) {
		DocumentsPane dp = new DocumentsPane(addPrivilege, removePrivilege, showPrivilege);
		this.ivTabbedPane.addTab(Babel.get("DOCUMENTS"), dp);

		return dp;
	}

	/**
	* Deaktiviert alle registrierten ActionButtons
	*/
	public void disableAllActionButtons() {
		Iterator iterator = this.ivActionButtons.keySet().iterator();
		while(iterator.hasNext()) {
			final String key = (String) iterator.next();
			final MGButton but = (MGButton) this.ivActionButtons.get(key);
			but.setEnabled(false);
		}
	}

  /**
  * Setzt ein ChangeSensitive auf Durchzug (es kann ein CS uebergeben werden)
  */
  public void setToNonApplicable(ChangeSensitive cs) {
    if(cs != null) {
      cs.setToNonApplicable();
    }
  }

  /**
  * Setzt ein Array von ChangeSensitive auf Durchzug
  */
  public void setToNonApplicable(ChangeSensitive[] csArr) {
    for(int i = 0; i < csArr.length; i++) {
      setToNonApplicable(csArr[i]);
    }
  }


	/**
	* Setzt ein ChangeSensitive auf Passiv (es kann ein CS uebergeben werden)
	*/
	public void setToPassive(ChangeSensitive cs) {
		if(cs != null) {cs.setToPassive();}
	}

	/**
	* Setz ein Array von ChangeSensitive auf passiv
	*/
	public void setToPassive(ChangeSensitive[] csArr) {
		for(int i = 0; i < csArr.length; i++)
		{ setToPassive(csArr[i]); }
	}

	/**
	* Setzt ein ChangeSensitive auf Aktiv (es kann ein CS uebergeben werden)
	*/
	public void setToActive(ChangeSensitive cs) {
		if(cs != null) {cs.setToActive();}
	}

	/**
	* Setz ein Array von ChangeSensitive auf aktiv
	*/
	public void setToActive(ChangeSensitive[] csArr) {
		for(int i = 0; i < csArr.length; i++)
		{ setToActive(csArr[i]); }
	}

	public void adjustToSelectionChange(MausoleumTable mt) {
    this.adjustToSelectionChange(mt, false);
  }


	/**
	* Aufgerufen um die andere verwaltenen Flaechen an die Aenderungen der Selektion anzupassen
	* und die Buttons zu richten.
	* Wenn man doitOverride auf <b>true</b> setzt, wird die Anpassung veranlasst, dies sollte
	* also exakt dann gemacht werden, wenn sich bei gleicher selektierte Menge etwas aendert
	*/
	public void adjustToSelectionChange(MausoleumTable mt, boolean doitOverride) {
    // isNewTable is computed before ivActTable is overwritten; reordering these two lines would
    // make it always false and a table switch with an identical selection would no longer refresh
    // buttons and tabs.
    final boolean isNewTable = mt != this.ivActTable;
    this.ivActTable = mt;
    if(this.ivActTable == null) {
	    disableFields();
    }else{
		  final Vector neuSelektiert = mt.getSelectedObjects();

  		boolean doit = false;
		  final int neuSiz = neuSelektiert.size();
      if(neuSiz == 0) {
        // Alle deselektiert
        if(!this.ivSelObjects.isEmpty()) {
          this.ivSelObjects.clear();
          this.ivSelExtIds.clear();
          doit = true;
        }
	    }else{
				//Nun sehen, ob auf unterschiedliches selektiert wurde
				final String[] nextid = new String[neuSelektiert.size()];
				for(int i = 0; i < nextid.length; i++) {
					final IDObject ido = (IDObject) neuSelektiert.elementAt(i);
					nextid[i] = ido.getExtendedIdentifier();
				}

				// A size mismatch alone decides the selection changed; with equal sizes each new
				// extended identifier is looked up in ivSelExtIds, so the same objects in a
				// different order count as unchanged.
				if(this.ivSelObjects.size() != neuSiz) {
					doit = true;
				}else{
				for(int i = 0; i < nextid.length && !doit; i++) {
					if(!this.ivSelExtIds.contains(nextid[i]))
						doit = true;
				}
				}

				// ivSelObjects and ivSelExtIds are always cleared and refilled together so the id
				// set keeps mirroring the object list; the comparison above relies on that.
				if(doit) { //selektiert ungleich
					this.ivSelObjects.clear();
					this.ivSelExtIds.clear();
					this.ivSelObjects.addAll(neuSelektiert);
					for(int i = 0; i < nextid.length; i++) {
						this.ivSelExtIds.add(nextid[i]);
					}
				}
	    }

      // Buttons, action buttons and tabs are refreshed only when the selection content changed,
      // the table changed, or the caller forces it; otherwise repeated selection events do no
      // work.
      if(doit || isNewTable || doitOverride) {
			if(this.ivSelObjects.isEmpty()) {
				this.ivRemoveButton.setEnabled(false);
				this.disableFields();
			}else{
				// doRemove and doNew are called with false here, which is used as a query for
				// whether the action is currently possible rather than performing it.
				this.ivRemoveButton.setEnabled(doRemove(false));
			}
			// Set is disabled on every refresh; only somethingChanged re-enables it once a
			// ChangeSensitive reports a change.
			this.ivSetButton.setEnabled(false); //Bei jeder Aenderung der Selektion bis was anderes passiert wie Set-> deaktivieren
			this.ivNewButton.setEnabled(this.doNew(false));

			final String commonGroup = IDObject.commonGroup(this.ivSelObjects);
			final boolean touchable = IDObject.touchable(this.ivSelObjects);
			final Iterator iterator = this.ivActionButtons.keySet().iterator();
			while(iterator.hasNext()) {
				final String key = (String) iterator.next();
        this.manageButEnabling(key, commonGroup, touchable);
			}
			this.ivTabbedPane.adapt();
      }
    }
	  DormantPanel.actionDone();
  }

  public void manageButEnabling(String command, String commonGroup, boolean touchable) {
    if( command != null )
    {
      final MGButton but = (MGButton) this.ivActionButtons.get(command);
      if( but != null )
      {
        but.setEnabled(IAManager.isActive(command, this.ivSelObjects, commonGroup, touchable));
   	  }
    }
  }

	/**
	* Von den Unteren Inspectoren ueberladen
	* Standard, tut nichts
	*/
	public void disableFields()
  {
  }


	/**
	* Von den Unteren Inspectoren ueberladen
	* Standard, tut nichts
	*/
	public void passiviereFelder()
  {
  }

  /**
  * Von den Unteren Inspektoren ueberladen
  * Standard, tut nichts
  */
  public void deblockiereFelder()
  {
  }

  /**
  * Setzt den Zustand eines CS auf das Uebergebene, falls nicht <b>null</b>
  */
  public void setCSState(ChangeSensitive cs, boolean state)
  {
    if(cs != null)
    {
      cs.setState(state);
    }
  }


  /**
  * Passt ein ChangeSensitive an die aktuelle Selektion an, falls nicht <b>null</b>
  */
  public void adaptToSelection(ChangeSensitive cs)
  {
    if(cs != null)
    {
      cs.adaptToVector(this.ivSelObjects);
    }
  }

	/**
	* Fuehrt den Set-Befehl durch
	*/
	public void doTheSet() {
		if(!this.ivSelObjects.isEmpty()) {
		 //Zuerst ermittelt man sich die Vector mit den geaenderten Items
		 final Vector changeSensitives = getTheRealChangedItems();
		 if(changeSensitives != null && !changeSensitives.isEmpty()) {
		  if(this.checkSet(changeSensitives)) {
		  	//Sortiere alle Objekte
  		  	final HashMap obsByGroup = IDObject.sortByGroup(this.ivSelObjects);
  		  if(obsByGroup != null) {
    		  final Iterator iter = obsByGroup.keySet().iterator();
    		  while(iter.hasNext()) {
    		  	final String group = (String)iter.next();
    		  	final Vector obs = (Vector) obsByGroup.get(group);
    		  	final String command = this.getSetCommand(changeSensitives, obs);
    		  	if(command != null && command.length() != 0) {
    		  						obsByGroup.put(group, command);
    		  	}else{
    		  		// An empty string marks a group with no command, so the sending loop below can
    		  		// skip it without a null check.
    		  		obsByGroup.put(group, "");
    		  	}
    		  }
    		  //Danach:
    		  //Sende Befehle an alle Gruppen ab
    		  final Iterator iter1 = obsByGroup.keySet().iterator();
    		  while(iter1.hasNext()) {
    		  	final String group = (String)iter1.next();
    		  	final String command = (String) obsByGroup.get(group);
    		  	if(command.length() != 0) {
    		  		InspectorCommandSender.executeCommand(command, group);
    		  	}
    		  }
  		  }
		  }
		  // After sending, and also if checkSet refuses, the selection is re-evaluated with
		  // override, which forces the buttons back to a consistent state even though the
		  // selection is unchanged.
		  // -> adjust sorgt fuer korrektes Enablen/Disablen der Buttons
		  this.adjustToSelectionChange(this.ivActTable, true);
		 }
		}
	}

	/**
	* Pueruft nach dem Klick auf Uebertragen, ob alle Voraussetzungen zur Ausfuehrung
	* des SetBefehls gegeben sind
	*/
	public boolean checkSet(Vector changeSensitives) {
		return true;
	}

	/**
	* Erzeugt den Komandobefehl fuer eine Gruppe-> nur die Objekte in dieser Gruppe sind in der Liste vorhanden
	*/
	abstract public String getSetCommand(Vector changeSensitives, Vector obs);

	public MGButton getSetButton() {
		return this.ivSetButton;
	}

	/**
	* Checkt Privilegien, kann von speziellen Inspektoren ueberladen werden
	*/
	public boolean isSetAllowed() {
		return true;
	}

	/**
	* Fuegt eine zu betrachtende ChangeSensitive hinzu
	*/
	public void addChangeSensitive(ChangeSensitive cs) {
		// Registering the same ChangeSensitive twice has no effect, so each one is checked only
		// once per change.
		if(this.ivChangeSensitives.indexOf(cs) == -1) {
			this.ivChangeSensitives.addElement(cs);
		}
	}

	/**
	* Fragt ob ein bestimmtes ChangeSensitive enthalten ist
	*/
	public boolean containsCS(ChangeSensitive cs) {
		return this.ivChangeSensitives.contains(cs);
	}

	/**
	* Callback fuer jedes ChangeSensitive der Gruppe, bei falschem wird folglich set disabled
	*/
	public void somethingChanged() {
		if(isSetAllowed()) {
			boolean setEnabled = false;
			// The loop does not stop at the first changed item; Set is enabled if any registered
			// ChangeSensitive reports a change.
			for(int i = 0; i < this.ivChangeSensitives.size(); i++) {
				final ChangeSensitive cs = (ChangeSensitive) this.ivChangeSensitives.elementAt(i);
				if(cs.didYouChange()) {
						setEnabled = true;
				}
			}
			this.ivSetButton.setEnabled(setEnabled);
		}
		// ivActTable is repainted unconditionally, so this callback assumes a table has been set;
		// with no table yet it throws a NullPointerException.
		this.ivActTable.repaint();
	}


	/**
	* Liefert den Vector mit den geaenderten ChangeSensitives
	*/
	protected Vector getTheRealChangedItems() {
		final Vector erg = new Vector();
		if(!this.ivChangeSensitives.isEmpty()) {
			final Iterator iter = this.ivChangeSensitives.iterator();
			while(iter.hasNext()) {
				final ChangeSensitive cs = (ChangeSensitive) iter.next();
				if(cs.didYouChange()) {
					erg.addElement(cs);
				}
			}
			return erg;
		}
		return erg;
	}

	/**
	* add Com To String BUffer und adde die Raum-ID vorne an!
	*/
	public static void addComToStrBuf(StringBuffer msb, String com, IDObject ido) {
	           	if(msb.length() != 0) {msb.append("\n");}
	           	// Objects that can sit in a room get the service room tag prefixed before the
	           	// command; lines are separated by newlines, with none before the first.
	           	if(ido.canSitInRoom()) {
                  msb.append(CommandManagerExecutive.getServiceRoomTag(ido, ""));
                }
                msb.append(com);
	}

	public static void makeCommand(String command, String param1, int posForID, StringBuffer msb, Vector idObjects) {
		makeCommand(command, param1, null, posForID, msb, idObjects);
	}


	/**
	 * Builds one command line per object, with the object's ID inserted into the command words at
	 * posForID; null parameters are left out, which shifts the valid positions for posForID.
	 */
	public static void makeCommand(String command, String param1, String param2, int posForID, StringBuffer msb, Vector idObjects) {
	       	final Vector commandSpecs = new Vector();
    	       	commandSpecs.addElement(command);
    	       	if(param1 != null) {commandSpecs.addElement(param1);}
    	       	if(param2 != null) {commandSpecs.addElement(param2);}
	       	for(int j = 0; j < idObjects.size(); j++) {
	       		final IDObject ido = (IDObject) idObjects.elementAt(j);

                final String id = addIDAtPos(commandSpecs, ido, posForID);
                addComToStrBuf(msb, id, ido);
	       	}

	}

	public static String addIDAtPos(Vector v, IDObject ido, int pos) {
		// The ID is inserted temporarily and removed again after joining, so the same spec vector
		// can be reused for the next object. Example: specs [SET, a] with pos 1 and ID 42 give
		// "SET 42 a".
		v.insertElementAt(Long.toString(ido.getID()), pos);
	       	final StringBuffer msb = new StringBuffer();
	       	for(int i = 0; i < v.size(); i++) {
	       		if(msb.length() != 0) {msb.append(" ");}
	       		msb.append((String)v.elementAt(i));
	       	}
		v.removeElementAt(pos);
		return msb.toString();
	}

	/**
	* Stellt alle InspectorActionButtons auf disabled deren String-Keys uebergeben wurden
	*/
	public void disableActionButtons(String[] keys) {
		for(int i = 0; i < keys.length; i++) {
			final InspectorActionButton iab = (InspectorActionButton) this.ivActionButtons.get(keys[i]);
			if(iab != null) {iab.setEnabled(false);}
		}
	}

	public void addTab(String name, Component comp) {
		this.ivTabbedPane.addTab(name, comp);
	}

	/**
	* Kann ueberladen werden, um Mause zu liefern, die zu der aktuellen Selektion gehoeren.
	*/
	public Vector getMatchingMice() {
		return null;
	}


	/**
	* Sagt, dass das Objekt removed werden soll (mit prueffragen etc), es dient als Centrale Stelle zur leichteren Verwaltung, Texte und Commands
	* muessen uebergeben werden
	*/
	public void removeImportantObject(String privilege, String command, String alertEmpty, String alertPrivilege, String alertQuestion) {
		if(this.ivSelObjects.isEmpty()) {
			Alert.showAlert(Babel.get(alertEmpty), true);
			return;
		}

		if(!Privileges.hasPrivilege(privilege)) {
			Alert.showAlert(Babel.get(alertPrivilege), true);
			return;
		}
		final boolean warja = Alert.showAlert(Babel.get(alertQuestion),Babel.get( "YES" ),Babel.get( "NO" ),false);
		if(warja) {
			final HashMap obsByGroup = IDObject.sortByGroup(this.ivSelObjects);
			if(obsByGroup != null) {
				final Iterator iter = obsByGroup.keySet().iterator();
				while(iter.hasNext()) {
				final String group = (String)iter.next();
				final Vector obs = (Vector) obsByGroup.get(group);
				final StringBuffer msb = new StringBuffer();
				for(int j = 0; j < obs.size(); j++) {
					final IDObject ido = (IDObject) obs.elementAt(j);
							if(j != 0) {
								msb.append("\n");
							}
							// Each object becomes one line of the form command plus space plus ID,
							// all lines for a group sent as a single command batch.
							msb.append(command + " " + Long.toString(ido.getID()));
						}
				InspectorCommandSender.executeCommand(msb.toString(), group);
				}
			}
		}
	}

	/**
	* Interface LayoutManager
	*/
	public void addLayoutComponent(String name, Component comp) {
	}

	/**
	* Interface LayoutManager
	*/
	public void layoutContainer(Container parent) {
		int y = 0;
		int x = 0;
		final Dimension d = this.getSize();
		// The width minus two gaps is split into three; the Set button takes the remainder so
		// integer rounding never leaves a gap. Example: width 302, gap 4 gives lbw 98 and rbw 302
		// - 204 = 98.
		final int lbw = (d.width - 2*Inspector.INTER_BUT)/3;
		final int rbw = d.width - 2*(lbw+Inspector.INTER_BUT);

		//Drei Buttons nebeneinander in der obersten Zeile
		this.ivNewButton.setBounds(x, y, lbw, UIDef.BUT_HEIGHT_SMALL);
		x += lbw + Inspector.INTER_BUT;
		this.ivRemoveButton.setBounds(x, y, lbw, UIDef.BUT_HEIGHT_SMALL);
		x += lbw + Inspector.INTER_BUT;
		this.ivSetButton.setBounds(x, y, rbw, UIDef.BUT_HEIGHT_SMALL);
		y += UIDef.BUT_HEIGHT_SMALL + Inspector.RAND;
		final int actionHeight = this.getActionHeight();
		// The tab area fills the space between the button row and the action panel, which is
		// pinned to the bottom with its bundle's needed height.
		final int hoehe = d.height-y-actionHeight-Inspector.RAND;
		this.ivTabbedPane.setBounds(0, y, d.width, hoehe);
		if(this.ivActionPanel != null) {
			this.ivActionPanel.setBounds(0, d.height-actionHeight, d.width, actionHeight);
		}
	}

	/**
	* Interface LayoutManager
	*/
	public Dimension minimumLayoutSize(Container parent) {
		return UIDef.MINI_DIM;
	}

	/**
	* Interface LayoutManager
	*/
	public Dimension preferredLayoutSize(Container parent) {
		return UIDef.MINI_DIM;
	}

	/**
	* Interface LayoutManager
	*/
	public void removeLayoutComponent(Component comp) {
	}

    /** Tabbed Pane, in dem die Tabs enthalten sind. Speichert das aktuelle Panel und
    * sorgt dafuer, dass immer das Richtige zum Anzeigen geupdatet wird
    */
    private static class IPTabbedPane extends JTabbedPane
    {
		private static final long serialVersionUID = 13232L;

		/** Das aktuelle Panel
        */
        IPTabPanel ivAktPanel;

        /** _IPTabPanel, das ueberhaupt die Merkmale besitzt
        */
        private AttributePane ivAttributePane;

        /** Vector mit den aktuellen Maeusen
        */
        private Vector ivActMice;

        final InspectorPanel owner;

        public IPTabbedPane( InspectorPanel panel )
        {
            this.owner = panel;
            this.ivAktPanel = null;
            this.ivAttributePane = null;
            this.ivActMice = null;

            this.setOpaque( false );
            this.setBackground(new Color( 220, 220, 220, 70 ));
            this.addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent arg0) {
                  // On tab switch the newly visible panel becomes current and is adapted to the
                  // selection right away, since only the current panel is adapted on selection
                  // changes.
                  IPTabbedPane.this.ivAktPanel = (IPTabPanel)getComponentAt(getSelectedIndex());
                  adapt2();
                  DormantPanel.actionDone();
                }
            });
        }

        /** Richtet bei Neuselektion die Tabbed Dinger neu
        */
        public void adapt()
        {
          // Matching mice are only fetched for regular or caretaker clients; other clients pass
          // null to the panels.
          this.ivActMice = (MausoleumClient.isRegular() || MausoleumClient.isServiceCaretaker()) ? this.owner.getMatchingMice() : null;
          adapt2();
        }

        /** Hilfsmethode fuer adapt
        */
        final void adapt2()
        {
          if( this.ivAktPanel != null ) {
            this.ivAktPanel.adapt(this.owner.ivSelObjects, this.ivActMice, this.owner.ivChangeSensitives);
            ((Component)this.ivAktPanel).repaint();
          }
	      if ( DefaultManager.getExecuteInTable() && Privileges.hasPrivilege("EXECUTE_IN_TABLE") )
          {
            // When table execution is enabled and permitted, the attribute pane is kept up to date
            // even while hidden, but not adapted twice if it is the current tab.
            if ((this.ivAttributePane != null) && (!this.ivAttributePane.equals(this.ivAktPanel))) {
				this.ivAttributePane.adapt(this.owner.ivSelObjects, this.ivActMice, this.owner.ivChangeSensitives);
            }
          }
        }

        /** Hinzufuegen eines Tabs, ev. wird Attributepane referenziert
          * @exception IllegalArgumentException wenn comp kein IPTabPanel ist
          */
        public void addTab( String name, Component comp )
        {
          // Only IPTabPanel components are accepted because adapt2 casts the selected tab to
          // IPTabPanel; the last AttributePane added becomes the one kept in sync.
          if( comp instanceof IPTabPanel )
          {
              super.addTab(name, comp);
              if( comp instanceof AttributePane )
              {
                  this.ivAttributePane = (AttributePane)comp;
              }
          }else{
            throw new IllegalArgumentException("Component has to implement IPTabPanel-Interface");
          }
        }
    }
}
