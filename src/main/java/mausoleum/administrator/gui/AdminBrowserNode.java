/*
 * Tree node for the administrator browser whose children are loaded lazily from the server. Each
 * node holds a command string; fillKids sends it with request code 33 and turns each returned
 * string into a child node. getRoot builds the root with the command "groups", loads its children
 * and marks each one as a group node. A group is enabled only if its name is in
 * AdministratorWindow.cvActiveGroups, which the "groups" request itself refills from the answer's
 * extra object.
 */
package mausoleum.administrator.gui;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ImageIcon;

import mausoleum.administrator.AdministratorWindow;
import mausoleum.gui.browser.HEBrowserNode;
import mausoleum.helper.ImageProvider;

public class AdminBrowserNode extends HEBrowserNode
{
	public static HashSet cvWantedObjectTypes = null;
	
	/**
	 * Command sent to the server to load this node's children. Null marks a leaf, which gets no
	 * arrow icon and never loads children.
	 */
	public String ivNextCommand = null;
	public String ivLongText = null;
	
	public boolean ivGroupNode = false;
	
	public static AdminBrowserNode getRoot()
	{
		AdminBrowserNode root = new AdminBrowserNode(null, "groups", null);
		root.fillKids();
		checkGroupNodes(root);
		return root;
	}
	
	/**
	 * Can be rerun after cvActiveGroups changes to refresh the enabled flags without reloading the
	 * tree.
	 */
	public static void checkGroupNodes(AdminBrowserNode root)
	{
		Enumeration en = root.children();
		AdminBrowserNode kid;
		while (en.hasMoreElements())
		{
			kid = (AdminBrowserNode) en.nextElement();
			kid.ivGroupNode = true;
			kid.ivEnabled = AdministratorWindow.cvActiveGroups.contains(kid.ivName);
		}
	}
	
	public AdminBrowserNode(String display, String nextCommand, String longText)
	{
		ivName = display;
		ivNextCommand = nextCommand;
		ivLongText = longText;
	}
	
	@Override
	public ImageIcon getIcon()
	{
		if (ivNextCommand != null)
		{
			return ImageProvider.BROWSE_WEITER_ICON;
		}
		else
		{
			return null;
		}
	}
	
	public void fillKids()
	{
		// Children load only once. A null or unfinished answer leaves ivKids null, so the next
		// call tries again.
		if (ivKids == null)
		{
			ObjectRequest mor = RequestManager.createSendAndGetAnswer((byte) 33, ivNextCommand, null);
			
			if (mor != null && mor.isFinished())
			{
				String[] nextVals = (String[]) mor.ivObject;
				if ("groups".equals(ivNextCommand))
				{
					// The active set is cleared before it is refilled, so an answer without a
					// Vector extra object leaves no group active.
					AdministratorWindow.cvActiveGroups.clear();
					if (mor.ivExtraObject != null && mor.ivExtraObject instanceof Vector)
					{
						AdministratorWindow.cvActiveGroups.addAll((Vector) mor.ivExtraObject);
					}
				}
				ivKids = new Vector();
				Vector v;
				String display;
				String nextCommand;
				String longText;
				AdminBrowserNode node;
				for (int i = 0; i < nextVals.length; i++)
				{
					display = null;
					nextCommand = null;
					longText = null;
					// entries are tab separated: display, next command, Base64 long text
					v = StringHelper.splitStringByAny(nextVals[i], "\t");
					// Missing fields stay null; for example an entry with no tab becomes a leaf
					// node with only a display name and no long text.
					if (v.size() > 0)
					{
						display = (String) v.elementAt(0);
					}
					if (v.size() > 1)
					{
						nextCommand = (String) v.elementAt(1);
					}
					if (v.size() > 2)
					{
						longText = Base64Manager.getDecodedString((String) v.elementAt(2));
					}
					node = new AdminBrowserNode(display, nextCommand, longText);
					node.ivSuperNode = this;
					ivKids.addElement(node);
				}
			}
		}
	}
}
