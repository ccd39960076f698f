/*
 * Shows Swing file and folder dialogs that open in the last folder the user picked. The directory
 * is held in one static field, read when a dialog is opened and set after each approved choice, so
 * all callers share it.
 */
package mausoleum.helper;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class FileHelper
{

    /** Zuletzt gewaehltes Verzeichnis, Startverzeichnis beim naechsten Aufruf. */


    private static String cvLastChosenDirectory = null;

    /**
     * Wrapper um selectFile() mit MFF filter = MFF.getFilter(MFF.TYPE_IMAGE);
     */
    public static String getImagePath( Component sender )
    throws Exception
    {
    	// Returns the absolute path of the chosen image, or null when the dialog gives no usable
    	// file.
    	File f = selectFile( sender, Babel.get( "OPENIMAGE" ),false,MFF.getFilter(MFF.TYPE_IMAGE),null );
    	if( f != null )
    	{
    		return f.getAbsolutePath();
    	}
    	return null;
    }
    
	/**
	 * Returns null on cancel, when no file is selected or when a folder is selected; the
	 * remembered folder changes only when a file is returned.
	 */
	public static File selectFile( Component sender,
								   String title,
								   boolean saveIt,
								   FileFilter fileFilter,
								   String proposedFileName )
	{
		JFileChooser jfc = null;
		if( cvLastChosenDirectory != null )
		{
			jfc = new JFileChooser( cvLastChosenDirectory );
		}
		else
		{
			jfc = new JFileChooser();
		}

		jfc.setFileSelectionMode( jfc.FILES_ONLY );
		jfc.setMultiSelectionEnabled( false );
		jfc.setDialogTitle( title );

		if( proposedFileName != null )
		{
			// The proposed name is placed in the remembered folder, e.g. "/data" and "x.csv" give
			// "/data/x.csv"; with no remembered folder the bare name is used.
			String pfn = cvLastChosenDirectory;
			if( pfn != null )
				pfn = pfn + "/";
			else
				pfn = "";
			pfn += proposedFileName;
			jfc.setSelectedFile( new File( pfn ) );
		}

		if( fileFilter != null )
			jfc.setFileFilter( fileFilter );

		int returnVal = 0;
		if( saveIt )
		{
			jfc.setDialogType( jfc.SAVE_DIALOG );
			returnVal = jfc.showSaveDialog( sender );
		}
		else
		{
			jfc.setDialogType( jfc.OPEN_DIALOG );
			returnVal = jfc.showOpenDialog( sender );
		}

		if( returnVal != JFileChooser.APPROVE_OPTION )
		{
			return null;
		}
		File f = jfc.getSelectedFile();
		if( f == null )
			return null;
		if( f.isDirectory() )
			return null;

		cvLastChosenDirectory = f.getParent(); // remember

		if( saveIt )
		{
			// Only when saving with an MFF filter is the path passed through polishFullPath; a new
			// File is made only if that changes the path.
			if( fileFilter != null && fileFilter instanceof MFF )
			{
				String ofp = f.getAbsolutePath();
				String nfp = ((MFF) fileFilter).polishFullPath(ofp);
				if(!ofp.equals(nfp))
				{
					f =  new File(nfp);
				}
				
			
			}
		}
		return f;
	}

	/**
	 * Auswahl eines Verzeichnisses.
	 */
	public static File selectDir( Component sender,
								   String title,

								   String proposedFileName )
	{
		JFileChooser jfc = null;
		if( cvLastChosenDirectory != null )
		{
			jfc = new JFileChooser( cvLastChosenDirectory );
		}
		else
		{
			jfc = new JFileChooser();
		}

		jfc.setFileSelectionMode( jfc.DIRECTORIES_ONLY );
		jfc.setMultiSelectionEnabled( false );
		jfc.setDialogTitle( title );

		if( proposedFileName != null )
		{
			String pfn = cvLastChosenDirectory;
			if( pfn != null )
				pfn = pfn + "/";
			else
				pfn = "";
			pfn += proposedFileName;
			jfc.setSelectedFile( new File( pfn ) );
		}

		int returnVal = 0;

		jfc.setDialogType( jfc.OPEN_DIALOG );
		returnVal = jfc.showOpenDialog( sender );


		if( returnVal != JFileChooser.APPROVE_OPTION )
		{
			return null;
		}
		File f = jfc.getSelectedFile();
		if( f == null )
			return null;
		// Anything that is not a directory gives null, even after approval.
		if( !f.isDirectory() )
			return null;

		// The parent of the chosen folder is stored, so picking "/data/out" makes the next dialog
		// open in "/data".
		cvLastChosenDirectory = f.getParent(); // remember

		return f;
	}
}
