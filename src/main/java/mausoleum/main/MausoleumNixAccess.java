package mausoleum.main;

import mausoleum.alert.Alert;

public class MausoleumNixAccess {
	
	  //==============================================================================
	  
	  /**
	   * Warns that Mausoleum must be started via Mausoleum.jar and exits.
	   */
	  public static void main(String asinit[])
	  {    
		// After the alert the process always ends with status 1, and nothing else starts.
		Alert.showAlert("You should NEVER start Mausoleum by starting Client.jar. Please use ALWAYS Mausoleum.jar", true); 
		System.exit(1);
	  } 
	  //==============================================================================


}
