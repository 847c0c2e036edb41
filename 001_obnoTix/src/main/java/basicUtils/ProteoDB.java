/*
 * Base for protein databases: stores a database file name and maps peptides to their locations.
 */
package basicUtils;

import java.util.Hashtable;

public abstract class ProteoDB {
	
	protected String DBFileName;
	
	// ------------------------------------------------------------------------------------
	
	public String GetDBFileName() {
		return this.DBFileName;
	}
	
	public abstract Hashtable GetAllLocations(String[] Peptides);

}
