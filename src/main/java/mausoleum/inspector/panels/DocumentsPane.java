/*
 * Lists the documents attached to the selected inspector objects in a table and manages four
 * document buttons plus file drops onto the table. adapt gathers each object's document string
 * into a name-to-group map for the table and rechecks every button against the objects, unless an
 * optional DocPaneAdaptListener rejects the vector, in which case an empty vector is used.
 * Selection changes and drops find the enclosing InspectorPanel by walking up the component tree
 * and use its selected objects. Class objects for that lookup and for logging are resolved by name
 * once and cached in static fields.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.RequesterPane;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DocumentsTable;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.actions.documents.AddDocuButton;
import mausoleum.inspector.actions.documents.DocuButton;
import mausoleum.inspector.actions.documents.RemoveDocuButton;
import mausoleum.inspector.actions.documents.ShowDocuButton;
import mausoleum.ui.UIDef;

/**
 * Ein allgemeines TabPanel fuer Documents zu einem Objekt. Es verwendet rudimentaer ein RequesterPane als Hintergrund
 */
public class DocumentsPane extends RequesterPane implements ListSelectionListener, IPTabPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty vector that stands for no objects when the adapt listener rejects a selection,
	 * so the table empties and the buttons are checked against nothing.
	 */
	private static final Vector NIX_ADAPT = new Vector();

	public final DocumentsTable ivDocumentsTable = new DocumentsTable();

	AddDocuButton ivAddDocuButton = null;
	private DocuButton ivRemoveDocuButton = null;
	private DocuButton ivShowDocuButton = null;
	DocuButton ivOpenDocuButton = null;

	/**
	 * Listener...
	 */
	private DocPaneAdaptListener ivAdaptListener = null;

	/**
	 * Filled on first use by valueChanged and regularDragImport; being static, one lookup serves
	 * every instance.
	 */
	static Class<?> inspectorPanelClass, documentsPaneClass;

	/**
	 * Dokument-String: Base64-kodierte Eintraege, getrennt durch |
	 * 
	 * @param docString
	 * @param curGroup
	 * @param newDocMap
	 */
	public static void interpretDocString(String docString, String curGroup, HashMap newDocMap)
	{
		if (docString != null)
		{
			Vector docv = StringHelper.splitStringByAny(docString, "|");
			for (Iterator iterator2 = docv.iterator(); iterator2.hasNext();)
			{
				String doc2 = (String) iterator2.next();
				// Each non-empty part is Base64-decoded and used as the key with the group as
				// value; a name seen again, from the same or another object, keeps only the group
				// of its last occurrence. A null docString adds nothing.
				if (doc2.length() != 0) newDocMap.put(Base64Manager.getDecodedString(doc2), curGroup); // Gruppe
			}
		}
	}

	/**
	 * Komponenten bauen
	 */
	public DocumentsPane(String addPrivilege, String removePrivilege, String showPrivilege)
	{
		super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");

		ivDocumentsTable.setOpaque(false);
		ivDocumentsTable.getSelectionModel().addListSelectionListener(this);

		JScrollPane jsp = new JScrollPane(ivDocumentsTable);
		ivDocumentsTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click acts like pressing the open button, but only while that button is
				// enabled.
				if (e.getClickCount() == 2 && ivOpenDocuButton != null && ivOpenDocuButton.isEnabled())
				{
					ivOpenDocuButton.checkAction(null, true); // OPEN mit Doppelklick
				}
			}
		});

		ivDocumentsTable.setDragEnabled(true);
		ivDocumentsTable.setFillsViewportHeight(true);
		ivDocumentsTable.setTransferHandler(new TransferHandler()
		{
			private static final long serialVersionUID = 1234234L;

			public boolean canImport(TransferHandler.TransferSupport support)
			{
				// Drops are accepted only for file lists and only while the add button is enabled,
				// so dropping is possible exactly when adding by button is.
				if (ivAddDocuButton.isEnabled() // normal OK
						&& support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					return true;
				}
				return false;
			}

			public boolean importData(TransferHandler.TransferSupport support)
			{
				return regularDragImport(support);
			}
		});

		add(BorderLayout.CENTER, jsp);

		JPanel subPan = new JPanel(new GridLayout(1, 4, UIDef.INNER_RAND, UIDef.INNER_RAND));
		subPan.setOpaque(false);

		ivAddDocuButton = new AddDocuButton(addPrivilege);
		ivRemoveDocuButton = new RemoveDocuButton(removePrivilege);
		ivShowDocuButton = new ShowDocuButton(showPrivilege, false);
		ivOpenDocuButton = new ShowDocuButton(showPrivilege, true);

		subPan.add(ivAddDocuButton);
		subPan.add(ivRemoveDocuButton);
		subPan.add(ivShowDocuButton);
		subPan.add(ivOpenDocuButton);

		add(BorderLayout.SOUTH, subPan);
	}

	/**
	 * Listener setzen, die zu fragen, ob in dieses Pane was reingetan werden soll oder nicht...
	 * 
	 * @param listener
	 */
	public void setAdaptListener(DocPaneAdaptListener listener)
	{
		ivAdaptListener = listener;
	}

	/**
	 * IDO oder Tupels passen... aber nur bis zur Ebene der IDO...
	 */
	public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
	{
		if (ivDocumentsTable != null)
		{

			Vector useIDObjects = idObjects;
			// Adaptlistener vorhanden und dieser sagt, dieser IDO-Vektor soll nicht rein ins Pane -> NIX
			if (ivAdaptListener != null && !ivAdaptListener.showDocs(idObjects))
			{
				useIDObjects = NIX_ADAPT;
			}

			HashMap documentInfoHashMap = new HashMap();

			if (useIDObjects.isEmpty() == false)
			{
				for (Iterator iterator = useIDObjects.iterator(); iterator.hasNext();)
				{
					Object object = iterator.next();
					if (object instanceof IDObject)
					{
						IDObject ido = (IDObject) object;
						// Objects shared with other groups have their documents filed under the
						// group "service" instead of their own group.
						String group = ido.isSharedWithOtherGroups() ? "service" : ido
								.getGroup();
						interpretDocString(ido.getString("IDO_DOK", null), group,
								documentInfoHashMap);
					}
				}
			}

			// The map is set even when empty, which clears the table for an empty or rejected
			// selection.
			ivDocumentsTable.setData(documentInfoHashMap);

			// alles anpassen...
			ivAddDocuButton.checkEnabled(useIDObjects);
			ivRemoveDocuButton.checkEnabled(useIDObjects);
			ivShowDocuButton.checkEnabled(useIDObjects);
			ivOpenDocuButton.checkEnabled(useIDObjects);
		}
	}

	/**
	 * Selektionsaenderung in der Dokumenten-Tabelle
	 * 
	 * @param e
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events while a selection is still being dragged are skipped, so the buttons
		// are rechecked once per finished change.
		if (e.getValueIsAdjusting() == false)
		{
			Class<?> c = inspectorPanelClass;
			if (c == null)
			{
				try
				{
					c = Class.forName("mausoleum.inspector.InspectorPanel");
				}
				catch (ClassNotFoundException e1)
				{
					// never
					throw new NoClassDefFoundError(e1.getMessage());
				}
				inspectorPanelClass = c;
			}
			InspectorPanel ip = (InspectorPanel) WindowUtils.getParent(this, c);
			// Outside an InspectorPanel there is no selection to check against, so the buttons
			// keep their state.
			if (ip != null)
			{
				Vector useIDObjects = ip.ivSelObjects;
				// Adaptlistener vorhanden und dieser sagt, dieser IDO-Vektor soll nicht rein ins Pane -> NIX
				if (ivAdaptListener != null && !ivAdaptListener.showDocs(ip.ivSelObjects))
				{
					useIDObjects = NIX_ADAPT;
				}

				// The same rejection rule as in adapt is applied, so button states stay consistent
				// with what adapt put into the table.
				ivAddDocuButton.checkEnabled(useIDObjects);
				ivRemoveDocuButton.checkEnabled(useIDObjects);
				ivShowDocuButton.checkEnabled(useIDObjects);
				ivOpenDocuButton.checkEnabled(useIDObjects);
			}
		}
	}

	/**
	 * einfaches Drag and Drop: Dateien an die selektierten Objekte anhaengen
	 * 
	 * @param support
	 */
	final boolean regularDragImport(final TransferHandler.TransferSupport support)
	{
		Transferable t = support.getTransferable();
		if (t != null)
		{
			try
			{
				List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
				Vector realFiles = new Vector();

				// addRealFiles fills realFiles from the dropped list; if it stays empty, the drop
				// is refused before any inspector lookup.
				FileManager.addRealFiles(files, realFiles);

				// eigentlich nie...
				if (realFiles == null || realFiles.isEmpty()) return false;

				// Inspector, in dem wir gerade sind...
				Class<?> c = inspectorPanelClass;
				if (c == null)
				{
					try
					{
						c = Class.forName("mausoleum.inspector.InspectorPanel");
					}
					catch (ClassNotFoundException e1)
					{
						// never
						throw new NoClassDefFoundError(e1.getMessage());
					}
					inspectorPanelClass = c;
				}
				InspectorPanel ip = (InspectorPanel) WindowUtils.getParent(this, c);

				// Without an enclosing inspector there are no target objects, so nothing is
				// attached.
				if (ip == null) return false;

				Vector selIDObjects = ip.ivSelObjects;

				// The drop succeeds or fails with the result of attaching all files to the
				// inspector's current selection; the listener rejection used by adapt is not
				// applied here.
				return ivAddDocuButton.addMultipleDocs(selIDObjects, realFiles);
			}
			catch (Exception e)
			{
				Class<?> c = documentsPaneClass;
				if (c == null)
				{
					try
					{
						c = Class.forName("mausoleum.inspector.panels.DocumentsPane");
					}
					catch (ClassNotFoundException e1)
					{
						// never
						throw new NoClassDefFoundError(e1.getMessage());
					}
					documentsPaneClass = c;
				}

				// Any exception while reading or attaching is logged under the DocumentsPane
				// class, and the method falls through to return false.
				Log.error("Problem while importing from Drag and Drop", e, c);
			}
		}
		// Also reached when no transferable is supplied.
		return false;

	}
}
