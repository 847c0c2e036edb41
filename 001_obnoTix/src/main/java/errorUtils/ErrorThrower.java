/*
 * Reports a failure or warning on standard error; the error methods then end the process with the
 * given code as exit status, while the warning methods return to the caller. ThrowError and
 * ThrowWarning take their message text from ErrorTypes by index, so Value must be a valid index
 * into that table; the custom methods print free text instead.
 */
package errorUtils;

public class ErrorThrower {
	
	public static final int CUSTOM_ERROR=100;
	public static final int CUSTOM_WARNING=101;
	
	/**
	 * Index 0 is null so real codes start at 1; CUSTOM_ERROR and CUSTOM_WARNING lie past the end
	 * of this table.
	 */
	public static String[] ErrorTypes = new String[]{
		null,
		"Invalid file or directory name",
		"Missing command line argument",
		"Missing config file parameter",
		"Invalid parameter",
		"Unable to open file",
		"Unable to read from file",
		"Unable to write to file",
		"Unable to close file",
		"Unable to run external command",
		"Unable to parse file",
		"Invalid amino acid",
		"Invalid file line",
		"Key missing in map/table",
		"Unable to execute command",
		"Invalid value for protein index",
		"Missing column",
		"GFF Attributes are incomplete"
	};
	
	//This means that the String argument will need to be 
	//appended by the Error Message
	public static void ThrowError(int Value, String argument){
		System.err.println("ERROR:" + ErrorTypes[Value] + ": '" + argument + "'");
		System.err.flush();
		System.exit(Value);
	}
	
	public static void ThrowError(int Value){
		System.err.println("ERROR:" + ErrorTypes[Value]);
		System.err.flush();
		System.exit(Value);
	}
	
	public static void ThrowErrorCustum(int Value, String message){
		System.err.println("ERROR: " + message);
		System.err.flush();
		System.exit(Value);
	}

    public static void ThrowWarning(int Value, String message){
    	System.err.println("WARNING:" + ErrorTypes[Value] + ": '" + message + "'");
    	System.err.flush();
    }
	
	 public static void ThrowWarningCustom(int Value, String message){
	    	System.err.println("WARNING:" + message + "'");
	    	System.err.flush();
	    }
	
}
