// Stand-in for MS-GF+ (edu.ucsd.msjava.ui.MSGFPlus): not yet implemented search
package edu.ucsd.msjava.ui;

public class MSGFPlus {

	public static void main(String[] args) {
		System.err.println("ERROR: the MS-GF+ search is not available here (edu.ucsd.msjava.ui.MSGFPlus is a stand-in)");
	}
}
