/*
 * Turns a tab-separated privilege table into EditablePrivilege objects and back again.
 * extractPriviliges reads the header line into a shared map from column name to index. Each other
 * line is parsed against that map into a function, a category, a status per editable role and a
 * description per language. mergePrivilege folds saved settings into freshly read ones,
 * getTransport writes a row back in header column order, and toggle and adaptLabel change and
 * display single role statuses. Status values "x", "", "A" and "#" are shown as allowed, not
 * allowed, always allowed and never allowed.
 */
package mausoleum.requester.privileges;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import mausoleum.gui.ColorManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.Zeile;

public class EditablePrivilege
{
	
	/**
	 * Returns an empty vector when fileCont is null and skips blank lines. Only the first
	 * non-blank line whose first cell starts with "@" is taken as the header. Every other
	 * non-blank line, including any before the header, becomes a privilege parsed against the
	 * current contents of firstLine. When firstLineTarget is given, it receives the raw header
	 * line at index 0.
	 */
	public static Vector extractPriviliges(String fileCont, HashMap firstLine, String[] firstLineTarget)
	{
		// column names
		Vector res = new Vector();
		if(fileCont != null)
		{
			boolean firstlineFound = false;
			Vector lines = StringHelper.splitStringByAny(fileCont, "\n");
			Iterator iterator = lines.iterator();
			while (iterator.hasNext())
			{
				String line =  (String) iterator.next();
				if(line.trim().length() != 0)
				{
					Zeile z = new Zeile(line, '\t');
					if(!firstlineFound && z.getStringB64(0, "").startsWith("@"))
					{
						// first line with name
						firstlineFound = true;
						if(firstLineTarget != null)
							firstLineTarget[0] = line;
						// The map is filled only while it is empty, so when several files are read
						// into the same map, the first header sets the column layout. Blank header
						// cells get no entry; "@FUNCTION\tCATEGORY\tADMIN" gives FUNCTION=0,
						// CATEGORY=1, ADMIN=2.
						if(firstLine.isEmpty())
						{
							for (int i = 0; i < z.size(); i++)
							{
								String val = z.getStringB64(i, "");
								if(val.trim().length() != 0)
								{
									// buildup firstline very first time
									if(val.startsWith("@"))
										val = val.substring(1, val.length()).trim();
									firstLine.put(val.trim(), new Integer(i));
								}
							}
						}
					}
					else
						res.add(new EditablePrivilege(line, firstLine));
				}
			}
			return res;
		}
		return res;
	}
	
	/**
	 * Changes target in place using the first saved privilege with an equal category and function;
	 * with no saved list or no match, target is left as read. Factory "A" and "#" are always kept.
	 * Factory "x" and "" take the saved value when it is "x" or "", become "x" when it was "A",
	 * and become "" when it was "#". For example, factory "" with saved "A" ends as "x", while
	 * factory "#" with saved "x" stays "#". Roles missing from the saved privilege stay unchanged.
	 */
	public static void mergePrivilege(EditablePrivilege target, Vector savedPrivileges)
	{
		if(savedPrivileges == null || savedPrivileges.isEmpty())
			return;
		// find correct saved privilege.
		EditablePrivilege foundSavedPrivilege = null;
		Iterator iterator = savedPrivileges.iterator();
		
		while (iterator.hasNext() && foundSavedPrivilege == null)
		{
			EditablePrivilege edp = (EditablePrivilege) iterator.next();
			if(edp.ivCategory.equals(target.ivCategory) && edp.ivFunction.equals(target.ivFunction))
				foundSavedPrivilege = edp;
		}
		// overload target with saved settings. 
		// If value within target was modified, use saved setting.
		if(foundSavedPrivilege != null)
		{
			// Replacing the value of a key already present is not a structural change, so writing
			// to the map while iterating its key set is allowed.
			iterator = target.ivStatusByRole.keySet().iterator();
			while (iterator.hasNext())
			{
				String key =  (String) iterator.next();
				
				String factoryVal = (String) target.ivStatusByRole.get(key);
				String savedVal = (String) foundSavedPrivilege.ivStatusByRole.get(key);
				
				// factoryVal still holds the value from before this put, so the checks below
				// compare against the original factory value.
				if(("x".equals(factoryVal) || "".equals(factoryVal)) && ("x".equals(savedVal) || "".equals(savedVal)))
					target.ivStatusByRole.put(key, savedVal);

				if(!factoryVal.equalsIgnoreCase(savedVal))
				{
					// values differ.
					if("A".equals(savedVal))
					{
						// something was modified.
						if(factoryVal.equals("x") || factoryVal.equals(""))
							target.ivStatusByRole.put(key, "x");
						else if(factoryVal.equals("#"))
							target.ivStatusByRole.put(key, "#");
					}
					else if("#".equals(savedVal))
					{
						// something was modified.
						if(factoryVal.equals("x") || factoryVal.equals(""))
							target.ivStatusByRole.put(key, "");
						else if(factoryVal.equals("A"))
							target.ivStatusByRole.put(key, "A");
					}
					else if("x".equals(savedVal))
					{
						// something was modified.
						if(factoryVal.equals("A") || factoryVal.equals("#"))
							target.ivStatusByRole.put(key, factoryVal);
					}
					else if("".equals(savedVal))
					{
						// something was modified.
						if(factoryVal.equals("A") || factoryVal.equals("#"))
							target.ivStatusByRole.put(key, factoryVal);
					}
				}
			}
		}
	}
	
	public final String ivFunction;
	public final String ivCategory;
	/**
	 * Role name to trimmed status, filled only for editable roles that have a column in the
	 * header.
	 */
	public final HashMap ivStatusByRole = new HashMap(10);
	/**
	 * Language code to untrimmed description, for languages that have a header column.
	 */
	public final HashMap ivDescrByLang = new HashMap(10);
	
	/**
	 * Columns are found by name in firstLine, so column order in the file does not matter; a role
	 * or language without a header column gets no entry.
	 */
	public EditablePrivilege(String line, HashMap firstLine)
	{
		Zeile z = new Zeile(line, '\t');
		ivFunction = z.getStringB64(getCol("FUNCTION", firstLine, -1), null);
		ivCategory = z.getStringB64(getCol("CATEGORY", firstLine, -1), null);
		
		String[] editableRoles = User.getEditableRoles();
		for (int i = 0; i < editableRoles.length; i++)
		{
			int col = getCol(editableRoles[i], firstLine, -1);
			if(col != -1)
				ivStatusByRole.put(editableRoles[i], z.getStringB64(col , "").trim());
		}

		Iterator iterator = Babel.AVAILABLE_LANGUAGES_SHORT.iterator();
		while (iterator.hasNext())
		{
			String lang = (String) iterator.next();
			int col = getCol(lang, firstLine, -1);
			if(col != -1)
				ivDescrByLang.put(lang, z.getStringB64(col , ""));
		}
	}
	
	/**
	 * Copies both maps entry by entry, so toggling or merging the copy leaves model's maps
	 * untouched.
	 */
	public EditablePrivilege(EditablePrivilege model)
	{
		ivFunction = model.ivFunction;
		ivCategory = model.ivCategory;
		
		Iterator iterator = model.ivDescrByLang.keySet().iterator();
		while (iterator.hasNext())
		{
			String key =  (String) iterator.next();
			ivDescrByLang.put(key, model.ivDescrByLang.get(key));
		}
		
		iterator = model.ivStatusByRole.keySet().iterator();
		while (iterator.hasNext())
		{
			String key =  (String) iterator.next();
			ivStatusByRole.put(key, model.ivStatusByRole.get(key));
		}
	}

	/**
	 * The array has one cell per header entry, so every mapped column index must be below
	 * firstLine.size(), and FUNCTION and CATEGORY must be present because their index is used
	 * directly. Unmatched columns stay "". Cells are Base64-encoded and tab-joined without a
	 * trailing tab, e.g. "c0\tc1\tc2".
	 */
	public String getTransport(HashMap firstLine)
	{
		String[] arr = new String[firstLine.size()];
		for (int i = 0; i < arr.length; i++)
			arr[i] = "";
		arr[getCol("FUNCTION", firstLine, -1)] = ivFunction; 
		arr[getCol("CATEGORY", firstLine, -1)] = ivCategory; 
		
		String[] editableRoles = User.getEditableRoles();
		for (int i = 0; i < editableRoles.length; i++)
		{
			int col = getCol(editableRoles[i], firstLine, -1);
			if(col != -1)
				arr[col] = (String) ivStatusByRole.get(editableRoles[i]);
		}
		
		Iterator iterator = Babel.AVAILABLE_LANGUAGES_SHORT.iterator();
		while (iterator.hasNext())
		{
			String lang = (String) iterator.next();
			int col = getCol(lang, firstLine, -1);
			if(col != -1)
				arr[col] = (String) ivDescrByLang.get(lang);
		}
		
		StringBuilder msb = new StringBuilder();
		for (int i = 0; i < arr.length; i++)
		{
			if(i == 0)
				msb.append(Base64Manager.encodeBase64(arr[i]));
			else
				msb.append("\t").append(Base64Manager.encodeBase64(arr[i]));				
		}
		return msb.toString();
	}
	
    /**
     * Every caller passes -1 as defVal for a column the header lacks.
     */
    private static int getCol(String key, HashMap firstLine, int defVal)
	{
		Integer col = (Integer) firstLine.get(key);
		return col == null ? defVal : col.intValue();
	}
	
	public String toString()
	{
		return new StringBuffer(String.valueOf(ivCategory)).append(":").append(ivFunction).append(" ").append(ivStatusByRole).toString();
	}
	
	/**
	 * Walks User.ROLE_NAMES rather than only the editable roles, so each row gets a cell for every
	 * role, empty where no status exists; sep ";" gives e.g. "cat;func;x;;A".
	 */
	public String toTableString(String sep)
	{
		StringBuilder msb = new StringBuilder();
		msb.append(ivCategory).append(sep);
		msb.append(ivFunction);
		for (int i = 0; i < User.ROLE_NAMES.length; i++)
		{
			String status = (String) ivStatusByRole.get(User.ROLE_NAMES[i]);
			msb.append(sep).append(status != null ? status : "");
		}
		return msb.toString();
	}
	
	/**
	 * Only "" (or no entry) and "x" are switched, returning true; "A" and "#" stay as they are and
	 * false is returned.
	 */
	public boolean toggle(String role)
	{
		String s = (String) ivStatusByRole.get(role);
		if(s == null || "".equals(s))
		{
			ivStatusByRole.put(role, "x");
			return true;
		}
		if("x".equals(s))
		{
			ivStatusByRole.put(role, "");
			// entzogen
			return true;
		}
		// wurde nicht entzogen.
		return false;
	}

	/**
	 * For the function, returns the description in the user's language, with "en" used when
	 * cvUserLangue is null or the text is missing or blank; the result is null if English is
	 * missing too. For the category, the part after the first underscore is translated, e.g.
	 * "PRIV_RACKS" looks up "RACKS".
	 */
	public String getGeneralString(boolean forFunction)
	{
		String res = null;
		if(forFunction)
		{
			String lang = Babel.cvUserLangue != null ? Babel.cvUserLangue : "en";
			res = (String) ivDescrByLang.get(lang);
			if(res == null || res.trim().length() == 0)
				res = (String) ivDescrByLang.get("en");
		}
		else
		{
			res = ivCategory;
			int ind = ivCategory.indexOf("_");
			if(ind != -1)
			{
				res = ivCategory.substring(ind + 1, ivCategory.length());
				res = Babel.get(res);
			}
		}
		return res;
	}

	/**
	 * Text, icon and tooltip are reset first so nothing from an earlier call carries over. The
	 * tooltip is returned rather than set, and it is null for FUNCTION, CATEGORY and unknown
	 * status values.
	 */
	public String adaptLabel(String key, JLabel label)
	{
		String tooltip = null;
		label.setText(null);
		label.setIcon(null);
		label.setToolTipText(null);
		
		if ("FUNCTION".equals(key))
		{
			label.setText(new StringBuffer(" ").append(getGeneralString(true)).append(" ").toString());
			label.setFont(FontManager.getTableFont(true, false, 1.0));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setForeground(Color.black);
		}
		else if("CATEGORY".equals(key))
		{
			label.setText(new StringBuffer(" ").append(getGeneralString(false)).append(" ").toString());
			label.setFont(FontManager.getTableFont(true, false, 1.0));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setForeground(Color.black);
		}
		else
		{
			String res = (String) ivStatusByRole.get(key);
			if(res == null || res.trim().length() == 0)
			{
				// not allowed.
				tooltip = Babel.get("PRIV_NOT_ALLOWED");
			}
			else if("A".equals(res))
			{
				label.setBackground(ColorManager.getColorFromString("limegreen"));
				label.setOpaque(true);
				label.setIcon(ImageProvider.getBulletIcon(Color.green));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				tooltip = Babel.get("PRIV_ALWAYS_ALLOWED");
			}
			else if("x".equals(res))
			{
				label.setIcon(ImageProvider.getBulletIcon(Color.green));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				tooltip = Babel.get("PRIV_ALLOWED");
			}
			else if("#".equals(res))
			{
				label.setBackground(ColorManager.getColorFromNumberString("B4B4B4"));
				label.setOpaque(true);
				tooltip = Babel.get("PRIV_NEVER_ALLOWED");
			}
		}
		return tooltip;
	}
}
