package obnoTix;

import java.util.ArrayList;

/**
 * Groups peptide locations on the genome into clusters. A cluster file gives each cluster a '#'
 * header line of tab-separated fields; the field "Proteins=NAME1,NAME2" names the known proteins
 * (gene models) near the cluster, and "Proteins=*" or no such field means there are none.
 * The locations of the cluster follow their header.
 */
public class GenomeClusterer {

	/**
	 * Returns the protein names listed in the Proteins field of a cluster header, or null when it
	 * lists none.
	 */
	public static String[] GetClusterProteins(String ClusterHeader) {
		String[] Fields = ClusterHeader.trim().split("\t");
		for (int i = 0; i < Fields.length; i++) {
			String Field = Fields[i].trim();
			// The whole header is trimmed and split first, so only the first field carries the
			// '#'. Stripping it lets "#Proteins=..." count.
			if (Field.startsWith("#")) Field = Field.substring(1).trim();
			// The key is matched ignoring case, and only the first Proteins field is read.
			if (!Field.toLowerCase().startsWith("proteins=")) continue;

			String[] Names = Field.substring("proteins=".length()).split(",");
			ArrayList Proteins = new ArrayList();
			for (int j = 0; j < Names.length; j++) {
				String Name = Names[j].trim();
				// Empty names and '*' are skipped, so "A,,*,B" gives A and B.
				if (Name.length() > 0 && Name.compareTo("*") != 0)
					Proteins.add(Name);
			}
			if (Proteins.size() == 0) return null;
			String[] Ret = new String[Proteins.size()];
			for (int j = 0; j < Ret.length; j++)
				Ret[j] = (String) Proteins.get(j);
			return Ret;
		}
		return null;
	}
}
