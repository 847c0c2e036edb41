/*
 * Holds one modification definition parsed from a tab-separated line: mass, name, residues, and an
 * optional terminus, allowed prefix and allowed suffix. MatchKnownChemistry looks up a mass in a
 * table of these definitions and accepts the site only if every constraint set on the matched
 * definition holds.
 */
package antibody;

import java.util.Hashtable;

//Will store the necessary mod info in a class
public class ModType {
	public double Mass = 0.0;
	public String Name = null;
	public String AAs = null;
	public String Terminus = null;
	public String AllowedPrefix = null;
	public String AllowedSuffix = null;
	
	/**
	 * Needs at least three tab fields, or reading Bits[2] throws ArrayIndexOutOfBoundsException. A
	 * non-numeric first field throws NumberFormatException.
	 */
	public ModType(String Line) {
		String [] Bits = Line.split("\t");
		Mass = Double.parseDouble(Bits[0]);
		Name = Bits[1];
		AAs = Bits[2];
		if (Bits.length > 3)
			Terminus = Bits[3];
		if (Bits.length > 4)
			AllowedPrefix = Bits[4];
		if (Bits.length > 5)
			AllowedSuffix = Bits[5];
	}
	
	public void DebugPrint() {
		String Print = "MOD "+Name+" Mass: "+Mass+" on "+AAs;
		if (Terminus != null)
			Print += " Terms: "+Terminus;
		if (AllowedPrefix != null)
			Print += " Prefix: "+AllowedPrefix;
		if (AllowedSuffix != null)
			Print += " Suffix: "+AllowedSuffix;
		System.out.println(Print);
	}
	
	/**
	 * The table is keyed by boxed Double, so a mass matches only if it is exactly equal to a
	 * stored key; a rounded value will not find its entry. A value of "*" in any constraint field
	 * accepts any character.
	 */
	public static boolean MatchKnownChemistry(Hashtable Mods, double Mass, char Prefix, char PrefixPrefix, char Suffix) {
		//Look up a known modification with exactly this mass and check its constraints.
		if (Mods.containsKey(new Double(Mass))) {
			ModType CurrMod = (ModType)Mods.get(new Double(Mass));
			if (CurrMod.AAs != null && CurrMod.AAs.compareTo("*") != 0) {
				boolean MatchAA = false;
				for (int i=0; i < CurrMod.AAs.length(); i++) {
					if (CurrMod.AAs.charAt(i) == Prefix) {
						MatchAA = true;
						break;
					}
				}
				if (!MatchAA)
					return false;
			}
			
			//If this would be a terminal modification
			if (CurrMod.Terminus != null) {
				// A '-' before the modified residue's neighbour marks the protein N-terminus. For
				// example, Terminus "N" with PrefixPrefix 'K' is rejected.
				if (CurrMod.Terminus.compareTo("N") == 0 && PrefixPrefix != '-')
					return false;
				if (CurrMod.Terminus.compareTo("C") == 0 && Suffix != '-')
					return false;
			}
			
			// Allowed prefixes are checked against PrefixPrefix, the residue before the modified
			// one, not against the modified residue itself.
			if (CurrMod.AllowedPrefix != null && CurrMod.AllowedPrefix.compareTo("*") != 0) {
				boolean MatchPrefix = false;
				for (int i=0; i < CurrMod.AllowedPrefix.length(); i++) {
					if (CurrMod.AllowedPrefix.charAt(i) == PrefixPrefix) {
						MatchPrefix = true;
						break;
					}
				}
				if (!MatchPrefix)
					return false;
			}
			
			if (CurrMod.AllowedSuffix != null && CurrMod.AllowedSuffix.compareTo("*") != 0) {
				boolean MatchSuffix = false;
				for (int i=0; i < CurrMod.AllowedSuffix.length(); i++) {
					if (CurrMod.AllowedSuffix.charAt(i) == Suffix) {
						MatchSuffix = true;
						break;
					}
				}
				if (!MatchSuffix)
					return false;
			}
			
			return true;
		}
		return false;
	}
}
