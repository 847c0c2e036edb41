/*
 * Converts a file of genomic locations from an older line format to the current column format,
 * writing the GenomicLocator.GenomicColumns header first. The input and output paths come from the
 * first two arguments, with built-in defaults when either is missing. Blank lines and lines
 * starting with # are skipped. Every other line is parsed and written out tab-separated, and any
 * IO error prints its stack trace and returns.
 */
package obnoTix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Tester {

	public static void main(String[] args)
	{
	
		String FileName = args.length > 0 ? args[0] : "/home/researcher/Projects/Arabidopsis/NovelClusters/AllClusters.txt";
		String OutFileName = args.length > 1 ? args[1] : "/home/researcher/Projects/Arabidopsis/NovelClusters/AllClusterLocations_Newfmt.txt";
		BufferedReader buf = null;
		FileWriter writer = null;
		String Line = null;
		try{
			buf = new BufferedReader(new FileReader(FileName));
			writer = new FileWriter(OutFileName);
			writer.write(GenomicLocator.GenomicColumns.GenomicHeader);
			Line = buf.readLine();
		}catch (IOException E){
			E.printStackTrace();
			return;
		}
		
		// Convert each old-format location line to the new column format
		while(Line != null)
		{
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#')
			{
				try{
					Line = buf.readLine();
				}catch (IOException E){
					E.printStackTrace();
					return;
				}
				continue;
			}
			
			Object[] Location = GenomicLocator.GenomicColumns.LoadFromOldFmtString(Line);
			try{
				writer.write(GenomicLocator.GenomicColumns.toString(Location,"\t")+"\n");
				Line = buf.readLine();
			}catch (IOException E){
				E.printStackTrace();
				return;
			}
		}
		
		try{
			buf.close();
			writer.close();
		}catch(IOException E){
			E.printStackTrace();
			return;
		}
	}
}
