/*
 * Describes the "mail" sheet used to export mail data. It holds thirteen column headers covering
 * sender, owner and receiver with their groups, subject, text, attachment data and status flags.
 * It also holds a table naming the mail property behind each header, and the full column list. The
 * class has no hooks and only supplies these tables, which static initializers build when the
 * class loads.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

/**
 * Dient zum Export der Maildaten
 */
public class MailSheet 
{
	public static final String SHEET_NAME = "mail";

	private static final String HEADER_SENDER             = "SENDER";
	private static final String HEADER_SGROUP             = "SENDER_GROUP";
	private static final String HEADER_OWNER              = "OWNER";
	private static final String HEADER_OGROUP             = "OWNER_GROUP";
	private static final String HEADER_RECEIVER           = "RECEIVER";
	private static final String HEADER_RGROUP             = "RECEIVER_GROUP";
	private static final String HEADER_SUBJECT            = "SUBJECT";
	private static final String HEADER_TEXT               = "TEXT";
	private static final String HEADER_ATTACHMENT         = "ATTACHMENT";
	private static final String HEADER_ATTINFO            = "ATTINFO";
	private static final String HEADER_READ               = "READ";
	private static final String HEADER_EXTRACTED          = "EXTRACTED";
	private static final String HEADER_WANTSREC           = "WANTS_RECEIPT";

	/**
	 * The order here sets where the mail columns sit in cvCols, between ExcelManager.HEADERS1 and
	 * ExcelManager.HEADERS2. The trailing comma adds no element.
	 */
	private static final String[] HEADERS = new String[] 
	                                                   {
		HEADER_SENDER             ,
		HEADER_SGROUP             ,
		HEADER_OWNER              , 
		HEADER_OGROUP             ,
		HEADER_RECEIVER           ,
		HEADER_RGROUP             ,
		HEADER_SUBJECT            , 
		HEADER_TEXT               ,
		HEADER_ATTACHMENT         ,
		HEADER_ATTINFO            ,
		HEADER_READ               ,
		HEADER_EXTRACTED          ,
		HEADER_WANTSREC           ,
	};

	//	Zuordnungstabelle eines Spaltennamens zu einem PropertyNamen dieses Datensatzes
	public static HashMap cvDict = null;

	//	Puffer fuer die Hashtables, die bei Eximport gebraucht werden
	public static Vector cvCols = null;

	static
	{
		// Passed to ExcelManager.add together with ExcelManager.cvDict before it is filled. Keys
		// are header strings, so putting the same header twice would keep only the later property
		// name.
		cvDict = new HashMap(20);
		ExcelManager.add(ExcelManager.cvDict, cvDict);

		// Each of the thirteen headers maps to one MAI_ property name.
		cvDict.put(HEADER_SENDER                  ,	"MAI_SENDER"     );
		cvDict.put(HEADER_SGROUP                  ,	"MAI_SGROUP"     );
		cvDict.put(HEADER_OWNER                   , "MAI_OWNER"      );
		cvDict.put(HEADER_OGROUP                  ,	"MAI_OGROUP"     );
		cvDict.put(HEADER_RECEIVER                ,	"MAI_RECEIVER"   );  
		cvDict.put(HEADER_RGROUP                  ,	"MAI_RGROUP"     );  
		cvDict.put(HEADER_SUBJECT                 , "MAI_SUBJECT"    );
		cvDict.put(HEADER_TEXT                    , "MAI_TEXT"       );
		cvDict.put(HEADER_ATTACHMENT              , "MAI_ATTACHMENT" );
		cvDict.put(HEADER_ATTINFO                 , "MAI_ATTINFO"    );
		cvDict.put(HEADER_READ                    , "MAI_READ"       ); 
		cvDict.put(HEADER_EXTRACTED               , "MAI_EXTRACTED"  );
		cvDict.put(HEADER_WANTSREC                , "MAI_WANTSREC"   );
	}

	static
	{
		// Columns are added as ExcelManager.HEADERS1, then HEADERS, then ExcelManager.HEADERS2.
		// Changing this order changes the exported column order.
		cvCols = new Vector(20);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

}
