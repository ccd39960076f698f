/*
 * Shows a small dialog for naming a new rack and choosing its sides, rows and columns, then
 * returns the choice as one space-separated string. getSRCNString builds and shows the dialog and
 * reads the fields once it has closed. OKPressed accepts only a non-blank name not yet used in the
 * given group. The caret listener keeps the OK button disabled while the name is blank.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.alert.Alert;
import mausoleum.helper.FontManager;
import mausoleum.rack.RackManager;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class NewRackRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(340);
	private static final int HOEHE = UIDef.getScaled(134);
	
	private static final int ZEILEN_HOEHE = UIDef.getScaled(24);
	private static final int FIELD_WIDTH = UIDef.getScaled(110);
	
	private static final int RAND = UIDef.getScaled(10);
	
	/**
	 * Returns null when the dialog ends without OK. On OK, the result holds the sides, rows and
	 * columns, then the Base64-encoded name, e.g. "2 7 7 " followed by the encoded name. The
	 * encoded name is the untrimmed field text, although validation uses the trimmed text.
	 */
	public static String getSRCNString(Frame sender, String group)
	{
		NewRackRequester nrr = new NewRackRequester(sender, group);
		nrr.setVisible(true);
		// we need to wait until nrr.warOK is set
		if(nrr.ivWarOK)
		{
			return new StringBuffer().append(nrr.ivSides.getSelectedItem()).append(" ").append(
																																						  nrr.ivRows.getSelectedItem())
																																							.append(" ").append(
																																							  nrr.ivCols.getSelectedItem())
																																							.append(" ").append(
																																							  Base64Manager.encodeBase64(nrr.ivName.getText())).toString();
		}
		return null;
	}
	
	private String[] ivSideChoices = new String[]
	{
	  "1", "2"
	};
	
	/**
	 * Shared by the rows and columns boxes, so both offer 1 to 17.
	 */
	private String[] ivSquareChoices = new String[]
	{
		"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17"
	};
	
	private JComboBox ivSides = new JComboBox(ivSideChoices);
	private JComboBox ivRows = new JComboBox(ivSquareChoices);
	private JComboBox ivCols = new JComboBox(ivSquareChoices);
	
	JTextField ivName = new JTextField();
	
	/**
	 * Group whose rack names OKPressed checks the new name against.
	 */
	private final String ivGroup;
	
	private NewRackRequester(Frame sender, String group)
	{
		super(sender, BREITE, HOEHE);
		ivGroup = group;
		
		// Defaults to two sides of 7 by 7 cages.
		ivSides.setSelectedItem("2");
		ivRows.setSelectedItem("7");
		ivCols.setSelectedItem("7");
		
		applyBounds(ivOkButton, UIDef.getScaled(230), RAND, UIDef.getScaled(90), UIDef.getScaled(55));
		applyBounds(ivNoButton, UIDef.getScaled(230), RAND + UIDef.getScaled(59), UIDef.getScaled(90), UIDef.getScaled(55));
		
		addPermanentLabel(Babel.get("NAME"), RAND, UIDef.getScaled(10), ZEILEN_HOEHE);
		addPermanentLabel(Babel.get("SIDES"), RAND, UIDef.getScaled(40), ZEILEN_HOEHE);
		addPermanentLabel(Babel.get("ROWS"), RAND, UIDef.getScaled(70), ZEILEN_HOEHE);
		addPermanentLabel(Babel.get("COLUMNS"), RAND, UIDef.getScaled(100), ZEILEN_HOEHE);
		
		addAndApplyBounds(ivName, UIDef.getScaled(110), UIDef.getScaled(10), FIELD_WIDTH, ZEILEN_HOEHE);
		addAndApplyBounds(ivSides, UIDef.getScaled(110), UIDef.getScaled(40), FIELD_WIDTH, ZEILEN_HOEHE);
		addAndApplyBounds(ivRows, UIDef.getScaled(110), UIDef.getScaled(70), FIELD_WIDTH, ZEILEN_HOEHE);
		addAndApplyBounds(ivCols, UIDef.getScaled(110), UIDef.getScaled(100), FIELD_WIDTH, ZEILEN_HOEHE);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				ivName.requestFocus();
			}
		});
		ivName.setFont(FontManager.getFont( "SSB11"));
		// Enter in the name field acts as OK only when the name is non-blank.
		ivName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				if(ivName.getText().trim().length() != 0)
					OKPressed();
			}
		});
		// Runs on every caret change, so typing or deleting text updates the OK button at once.
		ivName.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent arg0)
			{
				checkOKBut();
			}
		});
		// Starts with OK disabled because the name field is empty.
		checkOKBut();
	}

	private void checkOKBut(){
  	ivOkButton.setEnabled( ivName.getText().trim().length() != 0);
  }
  
	/**
	 * A blank or already taken name shows an alert and leaves the dialog open. Only a valid name
	 * sets ivWarOK before disposing, and getSRCNString reads that flag.
	 */
	public void OKPressed()
  {
	  String name = ivName.getText().trim();
		if(name.length() == 0)
			Alert.showAlert(Babel.get( "EMPTY_NOT_ALLOWED"), true);
    else if ( RackManager.isNameAlreadyTaken( name, ivGroup ))
		{
	    Alert.showAlert(Babel.get( "RACKALREADYPRESENT"), true);
		}
    else
		{
			ivWarOK = true;
			dispose();
		}
  }

}
