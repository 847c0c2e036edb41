/*
 * Splits a tab-separated results file into two output files, according to whether each peptide
 * occurs in a known protein database, with an optional second "filtered" database checked as well.
 * Each data row is keyed by the string Utils.GetUnModded derives from its annotation. Keys already
 * classified are written at once from a cache. New keys are buffered with their raw lines until
 * 5000 distinct keys build up, then looked up with one GetAllLocations call per database. Hits go
 * to the known file with location fields filled in, misses go to the novel file, and each output
 * file gets one '#' header line before its first record.
 */
package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * Holds the input and output paths and the opened databases for one pass. All per-run state
 * (buffer, cache, counters, header flags) lives in local variables of Run or RunMSGFDBFormat, so
 * calling either again starts from scratch and overwrites both outputs.
 */
public class DetermineNovelty 
{
	/**
	 * main prints this to standard output whenever a required option is missing.
	 */
	public static final String UsageInfo = "obnoTix.DetermineNovelty, version 2011.11.17\n" +
	"This program takes a file of Inspect results and determines which peptides are derived from novel proteins\n" +
	"and which are derived from known proteins(specified with the -t option).  If a filtered set is specified (-x) then \n" +
	"peptide is searched in this database before the other database.  The output format is still Inspect Results format.\n" +
	"[REQUIRED]\n" +
	" -r [FILE] An Inspect results file (pre PValue.py)\n" + 
	" -t [FILE] A .trie file of known protein sequences\n" + 
	" -w [FILE] An output file name for the 'known' peptides\n" + 
	" -n [FILE] An output file name for the 'novel' peptides\n" +
	"[OPTIONAL]\n" + 
	" -x [FILE] A .trie file of filtered protein sequences\n" +  
	" -d Run in debug mode\n" + 
	"";
	
	/**
	 * Path of the tab-separated input; each run method opens it anew.
	 */
	private String InputFileName = null;
	
	/**
	 * Database of known sequences. Every batch queries it, and a hit here alone is enough to class
	 * a key as known.
	 */
	private TrieDB TrieFile = null;
	
	/**
	 * Stays null when no filtered file name is given; both run methods then use an empty table for
	 * its lookups, so only TrieFile decides.
	 */
	private TrieDB FilteredSetTrieFile = null;
	
	/**
	 * FileWriter opens this path without append, so any earlier content is replaced even if no
	 * known row is written.
	 */
	private String OutputFileKnown = null;
	
	/**
	 * Replaced in the same way as the known file when a run opens it.
	 */
	private String OutputFileNovel = null;
	
	/**
	 * When true, the run methods print each step and call Utils.WaitForEnter at the start and
	 * after every data line, so a run needs keyboard input to advance.
	 */
	public boolean Debug = false;
	
	
	/**
	 * Builds the TrieDB for the known file and, only when a filtered file name is given, one for
	 * the filtered set. With a null FilteredFileName the filtered field stays null, and the run
	 * methods check for that before every use.
	 */
	public DetermineNovelty(String InputFileName, String TrieFileName, String FilteredFileName, String OutputFileNameKnown, String OutputFileNameNovel)
	{
		this.InputFileName = InputFileName;
		
		TrieFile = new TrieDB(TrieFileName);
		
		OutputFileKnown = OutputFileNameKnown;
		
		OutputFileNovel = OutputFileNameNovel;
		
		if(FilteredFileName != null)
			FilteredSetTrieFile = new TrieDB(FilteredFileName);
	}
	
	
	/**
	 * Constructor for the MSGFDB path. It stores the file names and the known and filtered databases only
	 * when MSGFDBFlag is true; otherwise it leaves every field null.
	 */
	public DetermineNovelty(String InputFileName, String TrieFileName, String FilteredFileName, String OutputFileNameKnown, String OutputFileNameNovel, boolean MSGFDBFlag)
	{
		if( MSGFDBFlag == true )
		{
			this.InputFileName = InputFileName;
			
			TrieFile = new TrieDB(TrieFileName);
			
			OutputFileKnown = OutputFileNameKnown;
			
			OutputFileNovel = OutputFileNameNovel;
			
			if(FilteredFileName != null)
                FilteredSetTrieFile = new TrieDB(FilteredFileName);
		}
	}
	
	/**
	 * Handles rows in the layout that InspectAnnotation's two-argument constructor parses, and
	 * writes them with toString. Output order follows classification time, not input order: a row
	 * whose key is cached is written at once, while rows of an unclassified key wait for their
	 * batch, so they can land after rows read later.
	 */
	public void Run()
	{
		if(Debug)
		{
			System.out.println( "--DetermineNovelty---" );
			System.out.println( "InputFile: " + InputFileName );
			System.out.println( "TrieDB: " + TrieFile.GetDBFileName() );
			if (FilteredSetTrieFile != null)
                System.out.println( "FilteredSet: " + FilteredSetTrieFile.GetDBFileName() );
			System.out.println( "OutputKnown: " + OutputFileKnown );
			System.out.println( "OutputNovel: " + OutputFileNovel );
			Utils.WaitForEnter();
		}
		
		// Maps each unclassified key to the list of trimmed raw lines that carry it. Its size
		// counts distinct keys, not lines, so three rows with the same key add one toward the 5000
		// threshold.
		Hashtable CurrPeptides = new Hashtable();
		
		// Classification cache: key to Boolean, true for novel and false for known. Keys found
		// here skip the database lookup entirely.
		Hashtable SeenPeptides = new Hashtable();
		
		// NovelCount and KnownCount count lookups of distinct keys, not output rows. A key
		// searched again after the cache is cleared is counted again.
		int NovelCount = 0;
		
		int KnownCount = 0;
		
		// Each output file gets its header line just before its first record. A file that receives
		// no records stays empty, with no header.
		boolean wroteNovelHeader = false;
		
		boolean wroteKnownHeader = false;
		
		BufferedReader InFile = null;
		
		String Line = null;
		
		FileWriter OutFileKnown = null;
		
		FileWriter OutFileNovel = null;
		
		// Column names from the most recent '#' line. This is null until one is read, and
		// InspectAnnotation is then given null.
		String[] headers = null;
		
		try
		{
			// The reader is opened before the writers, so a missing input file returns before
			// either output file is created or truncated.
			InFile = new BufferedReader( new FileReader( InputFileName ) );
			Line = InFile.readLine();
			
			OutFileKnown = new FileWriter( OutputFileKnown );
			
			OutFileNovel = new FileWriter( OutputFileNovel );
		}
		catch(IOException E)
		{
			// A failure to open the input or an output ends the run with only a stack trace; no
			// counts are printed.
			E.printStackTrace();
			return;
		}
		
		while( Line != null )
		{
			// Trimming comes before the checks, so an indented '#' line still counts as a header
			// and a whitespace-only line is skipped. It also strips trailing tabs, so empty
			// trailing fields are gone from the stored line.
			Line = Line.trim();
			if( Line.length() == 0 || Line.charAt(0) == '#' )
			{
				// Every '#' line replaces headers. Rows read afterwards use the new names, and so
				// do rows still buffered, because they are parsed again at search time.
				if (Line.length() > 0 && Line.charAt(0) == '#')
					headers = Line.substring(1).split("\t");
				
				try
				{
					Line = InFile.readLine();
				}
				catch(IOException E)
				{
					E.printStackTrace();
					return;
				}
				continue;
			}
			// This parse supplies the key and, on the cached path, the record that is written.
			// Rows sent to the buffer are kept as raw text and parsed again when their batch is
			// searched.
			InspectAnnotation NewAnn = new InspectAnnotation( Line, headers );
			// IsNovel is appended only when it is absent, so input that already has that column
			// keeps a single copy. The header written to an output comes from these adjusted
			// names.
			if (NewAnn.columnHeaders == null || Utils.FindStringInArray(NewAnn.columnHeaders, "IsNovel") < 0)
				NewAnn.columnHeaders = Utils.appendToArray(NewAnn.columnHeaders, "IsNovel");
			String UnModded = Utils.GetUnModded( NewAnn.Annotation );
			if(Debug)
				System.out.println( "Next Peptide: " + UnModded );
			// On a cache hit only IsNovel is set on the parsed row. The protein name, ID, position
			// and database fields stay as parsed rather than being filled from a lookup.
			if( SeenPeptides.containsKey( UnModded ) )
			{
				if(Debug)
					System.out.println( "We've seen it before!" );
				// Values are stored as autoboxed true or false, so the cast to Boolean holds.
				Boolean Value = (Boolean)SeenPeptides.get( UnModded );
				NewAnn.IsNovel = Value.booleanValue();
				
				try
				{
					if (NewAnn.IsNovel == true)
					{
						if (wroteNovelHeader == false)
						{
							OutFileNovel.write("#" + Utils.JoinStringArray(NewAnn.columnHeaders, "\t") + "\n");
							wroteNovelHeader = true;
						}
						OutFileNovel.write( NewAnn.toString() + "\n" );
					}
					else
					{
						if (wroteKnownHeader == false)
						{
							OutFileKnown.write("#" + Utils.JoinStringArray(NewAnn.columnHeaders, "\t") + "\n");
							wroteKnownHeader = true;
						}
						OutFileKnown.write( NewAnn.toString() + "\n" );
					}
				}
				catch(IOException E)
				{
					E.printStackTrace();
					return;
				}
			}
			else
			{
				if(Debug)
					System.out.println( "We've not searched it before" );
				
				ArrayList Temp = null;
				
				// Reusing the existing list lets every row with this key be written together once
				// the key is classified, even if their raw text differs.
				if( CurrPeptides.containsKey( UnModded ))
				{
					Temp = (ArrayList)CurrPeptides.get( UnModded );
					if(Debug)
						System.out.println( "but we've seen it before" );
				}
				else
				{
					Temp = new ArrayList();
					if(Debug)
						System.out.println( "but we've never seen it before" );
				}
				Temp.add( Line );
				// For an existing key this puts back the same list object, so earlier lines are
				// kept.
				CurrPeptides.put( UnModded, Temp );
				
				// The threshold counts distinct keys, so a batch can hold many more lines. With
				// 4999 keys buffered, a row with a new key starts the search, while a row with an
				// already buffered key does not.
				if( CurrPeptides.size() >= 5000 )
				{
					System.out.println( "We've reached " + CurrPeptides.size() + " peptides, so we search..." );
					//If we "have amassed 5000 peptides, then search those bad boys!"
					String[] PeptidesToSearch = Utils.GetHashtableKeysString( CurrPeptides );
					// An empty table stands in when there is no filtered set, so the containsKey
					// tests below simply fail for it.
					Hashtable FilteredLocations = new Hashtable();
					if (FilteredSetTrieFile != null)
                        FilteredLocations = FilteredSetTrieFile.GetAllLocations( PeptidesToSearch );
					
					// Both lookups return tables keyed by the searched strings. The loop treats a
					// present key as a hit and reads its value as a list of Object[] entries.
					Hashtable Locations = TrieFile.GetAllLocations( PeptidesToSearch );
					for( int i = 0; i < PeptidesToSearch.length; i++ )
					{
						ArrayList Locs = new ArrayList();
						// Novel means absent from both tables; presence in either one makes the
						// key known.
						if( !Locations.containsKey( PeptidesToSearch[i] ) && !FilteredLocations.containsKey( PeptidesToSearch[i] ) )
						{
							if(Debug)
								System.out.println( PeptidesToSearch[i] + " - NOVEL" );
							// Counted once per key, however many buffered lines share it.
							NovelCount++;
							SeenPeptides.put( PeptidesToSearch[i], true );
							ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
							for( int j = 0; j < Lines.size(); j++ )
							{
								// Lines are parsed with the headers in force now, which can differ
								// from those in force when the line was read if a '#' line came in
								// between.
								InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), headers );
								if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
									Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");

								Ann.IsNovel = true;
								
								try
								{
									if (wroteNovelHeader == false)
									{
										OutFileNovel.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
										wroteNovelHeader = true;
									}
									OutFileNovel.write( Ann.toString() + "\n" );
								}
								catch(IOException E)
								{
									E.printStackTrace();
									return;
								}
							}
						}
						else
						{
							// The else branch means at least one table holds the key, so at least
							// one block below replaces these defaults.
							KnownCount++;
							String DBFileName = "";
							String PeptideWithFlankingAA = "";
							int ProteinID = -1;
							String ProteinName = "";
							int TrieDBPos = -1;
							
							if( Locations.containsKey( PeptidesToSearch[i] ) )
							{
								Locs.addAll( (ArrayList)Locations.get( PeptidesToSearch[i] ) );
								DBFileName = TrieFile.GetDBFileName();
								// Only the first hit is used for the row fields. Any further
								// locations collected in Locs serve only the size check below.
								Object[] Location = (Object[])Locs.get(0);
								//peptideWithFlanking, proteinID, TrieDBPos, ProteinName
								PeptideWithFlankingAA = (String)Location[0];
								ProteinID = ((Integer)Location[1]).intValue();
								ProteinName = (String)Location[3];
								// The stored position is the protein's start from GetTriePos plus
								// the value at index 2. For example, a start of 1200 and a value
								// of 35 give 1235.
								TrieDBPos = TrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
							}
							// This block runs after the known-database block, so when both
							// databases hold the key it overwrites every field. The row is then
							// reported with the filtered set's file name and its first location.
							if( FilteredLocations.containsKey( PeptidesToSearch[i] ) )
							{
								Locs.addAll( (ArrayList)FilteredLocations.get( PeptidesToSearch[i] ) );
								DBFileName = FilteredSetTrieFile.GetDBFileName();
								Object[] Location = (Object[])((ArrayList)FilteredLocations.get( PeptidesToSearch[i] )).get(0);
								PeptideWithFlankingAA = (String)Location[0];
								ProteinID = ((Integer)Location[1]).intValue();
								ProteinName = (String)Location[3];
								TrieDBPos = FilteredSetTrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
							}
							if( Locs.size() > 0 )
							{
								if(Debug)
									System.out.println( PeptidesToSearch[i] + " - KNOWN:" + DBFileName );
								// Caching false sends later rows with this key straight to the
								// known file.
								SeenPeptides.put( PeptidesToSearch[i], false );
								ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
								for( int j = 0; j < Lines.size(); j++ )
								{
									InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), headers );
									if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
										Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
									// Every row sharing the key gets the same location fields,
									// taken from that single first hit.
									Ann.AnnotationWithFlanking = PeptideWithFlankingAA;
									Ann.ProteinID = ProteinID;
									Ann.ProteinName = ProteinName;
									Ann.TrieDBPos = TrieDBPos;
									Ann.SearchDB = DBFileName;
									Ann.IsNovel = false;
									try
									{
										if (wroteKnownHeader == false)
										{
											OutFileKnown.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
											wroteKnownHeader = true;
										}
										OutFileKnown.write( Ann.toString() + "\n" );
									}
									catch(IOException E)
									{
										E.printStackTrace();
										return;
									}
								}
							}
						}
					}
					// Clearing is safe here because every buffered key has just been written out
					// and cached.
					CurrPeptides.clear(); //Okay to clear up to 5000 
					
					// Once the cache exceeds Utils.MAX_STORED_PEPTIDES it is emptied as a whole.
					// Later rows with earlier keys are then searched and counted again, and the
					// final total covers only keys classified since the last clear.
					if( SeenPeptides.size() > Utils.MAX_STORED_PEPTIDES )
					{
						System.out.println( "Reached the max stored peptides, clearing the list" );
						SeenPeptides.clear();
					}
				}
			}
			try
			{
				Line = InFile.readLine();
			}
			catch(IOException E)
			{
				E.printStackTrace();
				return;
			}
			
			// In debug mode this pauses after every data line, but not after skipped blank or '#'
			// lines, which continue earlier.
			if(Debug)
				Utils.WaitForEnter();
		}
		
		// Rows still buffered when input ends form a final batch of fewer than 5000 keys, handled
		// the same way as a full batch.
		if( CurrPeptides.size() > 0 )
		{
			System.out.println( "We have " + CurrPeptides.size() + " leftover peptides to search..." );
			String[] PeptidesToSearch = Utils.GetHashtableKeysString( CurrPeptides );
			Hashtable FilteredLocations = new Hashtable();
			if (FilteredSetTrieFile != null)
                FilteredLocations = FilteredSetTrieFile.GetAllLocations( PeptidesToSearch );
			
			Hashtable Locations = TrieFile.GetAllLocations( PeptidesToSearch );
			for( int i = 0; i < PeptidesToSearch.length; i++ )
			{
				// Same novel test as in the full batch: absent from both the known table and the
				// filtered table (empty when there is no filtered set).
				if( !Locations.containsKey( PeptidesToSearch[i] ) && !FilteredLocations.containsKey( PeptidesToSearch[i] ) )
				{
					if(Debug)
						System.out.println( PeptidesToSearch[i] + " - NOVEL" );
					NovelCount++;
					SeenPeptides.put( PeptidesToSearch[i], true );
					ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
					for( int j = 0; j < Lines.size(); j++ )
					{
						InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), headers );
						if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
							Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
						Ann.IsNovel = true;
						try
						{
							if (wroteNovelHeader == false)
							{
								OutFileNovel.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
								wroteNovelHeader = true;
							}
							OutFileNovel.write( Ann.toString() + "\n" );
						}
						catch(IOException E)
						{
							E.printStackTrace();
							return;
						}
					}
				}
				else
				{
					ArrayList Locs = new ArrayList();
					KnownCount++;
					
					String DBFileName = "";
					String PeptideWithFlankingAA = "";
					int ProteinID = -1;
					String ProteinName = "";
					int TrieDBPos = -1;
					
					// As in the full batch, the known-database fields are set first, and a
					// filtered-set hit below replaces all of them.
					if( Locations.containsKey( PeptidesToSearch[i] ) )
					{
						Locs.addAll( (ArrayList)Locations.get( PeptidesToSearch[i] ) );
						DBFileName = TrieFile.GetDBFileName();
						Object[] Location = (Object[])Locs.get(0);
						//peptideWithFlanking, proteinID, TrieDBPos, ProteinName
						PeptideWithFlankingAA = (String)Location[0];
						ProteinID = ((Integer)Location[1]).intValue();
						ProteinName = (String)Location[3];
						TrieDBPos = TrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
					}
					if( FilteredLocations.containsKey( PeptidesToSearch[i] ) )
					{
						Locs.addAll( (ArrayList)FilteredLocations.get( PeptidesToSearch[i] ) );
						DBFileName = FilteredSetTrieFile.GetDBFileName();
						Object[] Location = (Object[])((ArrayList)FilteredLocations.get( PeptidesToSearch[i] )).get(0);
						PeptideWithFlankingAA = (String)Location[0];
						ProteinID = ((Integer)Location[1]).intValue();
						ProteinName = (String)Location[3];
						// Same derivation as above: protein start plus the value at index 2 of the
						// first filtered hit.
						TrieDBPos = FilteredSetTrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
					}
					if( Locs.size() > 0 )
					{
						if(Debug)
							System.out.println( PeptidesToSearch[i] + " - KNOWN:" + DBFileName );
						// This cache entry has no later effect, because input has ended; it only
						// adds to the total printed below.
						SeenPeptides.put( PeptidesToSearch[i], false );
						ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
						for( int j = 0; j < Lines.size(); j++ )
						{
							InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), headers );
							if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
								Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
							Ann.AnnotationWithFlanking = PeptideWithFlankingAA;
							Ann.ProteinID = ProteinID;
							Ann.ProteinName = ProteinName;
							Ann.TrieDBPos = TrieDBPos;
							Ann.SearchDB = DBFileName;
							Ann.IsNovel = false;
							try
							{
								if (wroteKnownHeader == false)
								{
									OutFileKnown.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
									wroteKnownHeader = true;
								}
								OutFileKnown.write( Ann.toString() + "\n" );
							}
							catch(IOException E)
							{
								E.printStackTrace();
								return;
							}
						}
					}
				}
			}
			CurrPeptides.clear();
		}
		
		try
		{
			// Closing the writers flushes whatever FileWriter still holds, so output files are
			// complete only once this succeeds.
			InFile.close();
			OutFileKnown.close();
			OutFileNovel.close();
		}
		catch(IOException E)
		{
			E.printStackTrace();
			return;
		}
		// The total is the cache size, not the sum of the two counters, so it can differ from that
		// sum when the cache was cleared during the run.
		System.out.println( "Total peptides searched: " + SeenPeptides.size() );
		System.out.println( "Novel Peptides: " + NovelCount );
		System.out.println( "Known Peptides: " + KnownCount );
	}
	

	/**
	 * Same batching, caching and classification as Run, with three differences. Rows are parsed by
	 * the InspectAnnotation constructor that takes an extra true, they are printed with
	 * toStringMSGFDBFormat, and data rows whose field count does not match the header count are
	 * dropped.
	 */
	public void RunMSGFDBFormat()
	{
		if(Debug)
		{
			System.out.println( "--DetermineNovelty---" );
			System.out.println( "InputFile: " + InputFileName );
			System.out.println( "TrieDB: " + TrieFile.GetDBFileName() );
			if (FilteredSetTrieFile != null)
                System.out.println( "FilteredSet: " + FilteredSetTrieFile.GetDBFileName() );
			System.out.println( "OutputKnown: " + OutputFileKnown );
			System.out.println( "OutputNovel: " + OutputFileNovel );
			Utils.WaitForEnter();
		}
		
		Hashtable CurrPeptides = new Hashtable();
		
		Hashtable SeenPeptides = new Hashtable();
		
		int NovelCount = 0;
		
		int KnownCount = 0;
		
		boolean wroteNovelHeader = false;
		
		boolean wroteKnownHeader = false;
		
		BufferedReader InFile = null;
		
		String Line = null;
		
		FileWriter OutFileKnown = null;
		
		FileWriter OutFileNovel = null;
		
		String[] headers = null;
		
		try
		{
			InFile = new BufferedReader( new FileReader( InputFileName ) );
			Line = InFile.readLine();
			
			OutFileKnown = new FileWriter( OutputFileKnown );
			
			OutFileNovel = new FileWriter( OutputFileNovel );
		}
		catch(IOException E)
		{
			E.printStackTrace();
			return;
		}
		
		while( Line != null )
		{
			Line = Line.trim();
			if( Line.length() == 0 || Line.charAt(0) == '#' )
			{
				if (Line.length() > 0 && Line.charAt(0) == '#')
					headers = Line.substring(1).split("\t");
				
				try
				{
					Line = InFile.readLine();
				}
				catch(IOException E)
				{
					E.printStackTrace();
					return;
				}
				continue;
			}
			
			// Rows whose tab-split field count differs from the header count are echoed to
			// standard output and skipped. With five header names, a row that splits into four or
			// six fields is skipped. A '#' header line must come before the first data row,
			// because headers is read here.
			if(Line.split("\t").length != headers.length)
			{
				System.out.println(Line);
				try
				{
					Line = InFile.readLine();
				}
				catch(IOException E)
				{
					E.printStackTrace();
					return;
				}
				continue;
			}
			
			// The extra true selects the parse used for this layout. Rows parsed again later from
			// the buffer pass the same flag, so buffered and cached rows are read alike.
			InspectAnnotation NewAnn = new InspectAnnotation( Line, true, headers );
			if (NewAnn.columnHeaders == null || Utils.FindStringInArray(NewAnn.columnHeaders, "IsNovel") < 0)
				NewAnn.columnHeaders = Utils.appendToArray(NewAnn.columnHeaders, "IsNovel");
			String UnModded = Utils.GetUnModded( NewAnn.Annotation );
			if(Debug)
				System.out.println( "Next Peptide: " + UnModded );
			if( SeenPeptides.containsKey( UnModded ) )
			{
				if(Debug)
					System.out.println( "We've seen it before!" );
				Boolean Value = (Boolean)SeenPeptides.get( UnModded );
				NewAnn.IsNovel = Value.booleanValue();
				
				try
				{
					if (NewAnn.IsNovel == true)
					{
						if (wroteNovelHeader == false)
						{
							OutFileNovel.write("#" + Utils.JoinStringArray(NewAnn.columnHeaders, "\t") + "\n");
							wroteNovelHeader = true;
						}
						// Cached rows are printed with toStringMSGFDBFormat, matching the batch
						// paths below, so both outputs use one layout.
						OutFileNovel.write( NewAnn.toStringMSGFDBFormat() + "\n" );
					}
					else
					{
						if (wroteKnownHeader == false)
						{
							OutFileKnown.write("#" + Utils.JoinStringArray(NewAnn.columnHeaders, "\t") + "\n");
							wroteKnownHeader = true;
						}
						OutFileKnown.write( NewAnn.toStringMSGFDBFormat() + "\n" );
					}
				}
				catch(IOException E)
				{
					E.printStackTrace();
					return;
				}
			}
			else
			{
				if(Debug)
					System.out.println( "We've not searched it before" );
				
				ArrayList Temp = null;
				
				if( CurrPeptides.containsKey( UnModded ))
				{
					Temp = (ArrayList)CurrPeptides.get( UnModded );
					if(Debug)
						System.out.println( "but we've seen it before" );
				}
				else
				{
					Temp = new ArrayList();
					if(Debug)
						System.out.println( "but we've never seen it before" );
				}
				Temp.add( Line );
				CurrPeptides.put( UnModded, Temp );
				
				// Same 5000 distinct-key threshold as Run; dropped rows never reach the buffer, so
				// they do not count toward it.
				if( CurrPeptides.size() >= 5000 )
				{
					System.out.println( "We've reached " + CurrPeptides.size() + " peptides, so we search..." );
					//If we "have amassed 5000 peptides, then search those bad boys!"
					String[] PeptidesToSearch = Utils.GetHashtableKeysString( CurrPeptides );
					Hashtable FilteredLocations = new Hashtable();
					if (FilteredSetTrieFile != null)
                        FilteredLocations = FilteredSetTrieFile.GetAllLocations( PeptidesToSearch );
					
					Hashtable Locations = TrieFile.GetAllLocations( PeptidesToSearch );
					for( int i = 0; i < PeptidesToSearch.length; i++ )
					{
						ArrayList Locs = new ArrayList();
						if( !Locations.containsKey( PeptidesToSearch[i] ) && !FilteredLocations.containsKey( PeptidesToSearch[i] ) )
						{
							if(Debug)
								System.out.println( PeptidesToSearch[i] + " - NOVEL" );
							NovelCount++;
							SeenPeptides.put( PeptidesToSearch[i], true );
							ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
							for( int j = 0; j < Lines.size(); j++ )
							{
								// Re-parsed with the headers in force at search time, as in Run,
								// and with the same true flag as the first parse.
								InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), true, headers );
								if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
									Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");

								Ann.IsNovel = true;
								
								try
								{
									if (wroteNovelHeader == false)
									{
										OutFileNovel.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
										wroteNovelHeader = true;
									}
									OutFileNovel.write( Ann.toStringMSGFDBFormat() + "\n" );
								}
								catch(IOException E)
								{
									E.printStackTrace();
									return;
								}
							}
						}
						else
						{
							KnownCount++;
							String DBFileName = "";
							String PeptideWithFlankingAA = "";
							int ProteinID = -1;
							String ProteinName = "";
							int TrieDBPos = -1;
							
							if( Locations.containsKey( PeptidesToSearch[i] ) )
							{
								Locs.addAll( (ArrayList)Locations.get( PeptidesToSearch[i] ) );
								DBFileName = TrieFile.GetDBFileName();
								// Only the first known-database hit fills the fields, and a
								// filtered-set hit below overwrites them, just as in Run.
								Object[] Location = (Object[])Locs.get(0);
								//peptideWithFlanking, proteinID, TrieDBPos, ProteinName
								PeptideWithFlankingAA = (String)Location[0];
								ProteinID = ((Integer)Location[1]).intValue();
								ProteinName = (String)Location[3];
								// Position is the protein start from GetTriePos plus the value at
								// index 2; a start of 1200 and a value of 35 give 1235.
								TrieDBPos = TrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
							}
							if( FilteredLocations.containsKey( PeptidesToSearch[i] ) )
							{
								Locs.addAll( (ArrayList)FilteredLocations.get( PeptidesToSearch[i] ) );
								DBFileName = FilteredSetTrieFile.GetDBFileName();
								Object[] Location = (Object[])((ArrayList)FilteredLocations.get( PeptidesToSearch[i] )).get(0);
								PeptideWithFlankingAA = (String)Location[0];
								ProteinID = ((Integer)Location[1]).intValue();
								ProteinName = (String)Location[3];
								TrieDBPos = FilteredSetTrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
							}
							if( Locs.size() > 0 )
							{
								if(Debug)
									System.out.println( PeptidesToSearch[i] + " - KNOWN:" + DBFileName );
								SeenPeptides.put( PeptidesToSearch[i], false );
								ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
								for( int j = 0; j < Lines.size(); j++ )
								{
									InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), true, headers );
									if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
										Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
									Ann.AnnotationWithFlanking = PeptideWithFlankingAA;
									Ann.ProteinID = ProteinID;
									Ann.ProteinName = ProteinName;
									Ann.TrieDBPos = TrieDBPos;
									Ann.SearchDB = DBFileName;
									Ann.IsNovel = false;
									try
									{
										if (wroteKnownHeader == false)
										{
											OutFileKnown.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
											wroteKnownHeader = true;
										}
										OutFileKnown.write( Ann.toStringMSGFDBFormat() + "\n" );
									}
									catch(IOException E)
									{
										E.printStackTrace();
										return;
									}
								}
							}
						}
					}
					CurrPeptides.clear(); //Okay to clear up to 5000 
					
					// The same wholesale cache clear as in Run, after which earlier keys are
					// searched and counted again.
					if( SeenPeptides.size() > Utils.MAX_STORED_PEPTIDES )
					{
						System.out.println( "Reached the max stored peptides, clearing the list" );
						SeenPeptides.clear();
					}
				}
			}
			try
			{
				Line = InFile.readLine();
			}
			catch(IOException E)
			{
				E.printStackTrace();
				return;
			}
			
			if(Debug)
				Utils.WaitForEnter();
		}
		
		// Final partial batch of buffered keys, classified and written as in Run.
		if( CurrPeptides.size() > 0 )
		{
			System.out.println( "We have " + CurrPeptides.size() + " leftover peptides to search..." );
			String[] PeptidesToSearch = Utils.GetHashtableKeysString( CurrPeptides );
			Hashtable FilteredLocations = new Hashtable();
			if (FilteredSetTrieFile != null)
                FilteredLocations = FilteredSetTrieFile.GetAllLocations( PeptidesToSearch );
			
			Hashtable Locations = TrieFile.GetAllLocations( PeptidesToSearch );
			for( int i = 0; i < PeptidesToSearch.length; i++ )
			{
				if( !Locations.containsKey( PeptidesToSearch[i] ) && !FilteredLocations.containsKey( PeptidesToSearch[i] ) )
				{
					if(Debug)
						System.out.println( PeptidesToSearch[i] + " - NOVEL" );
					NovelCount++;
					SeenPeptides.put( PeptidesToSearch[i], true );
					ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
					for( int j = 0; j < Lines.size(); j++ )
					{
						InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), true, headers );
						if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
							Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
						Ann.IsNovel = true;
						try
						{
							if (wroteNovelHeader == false)
							{
								OutFileNovel.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
								wroteNovelHeader = true;
							}
							OutFileNovel.write( Ann.toStringMSGFDBFormat() + "\n" );
						}
						catch(IOException E)
						{
							E.printStackTrace();
							return;
						}
					}
				}
				else
				{
					ArrayList Locs = new ArrayList();
					KnownCount++;
					
					String DBFileName = "";
					String PeptideWithFlankingAA = "";
					int ProteinID = -1;
					String ProteinName = "";
					int TrieDBPos = -1;
					
					if( Locations.containsKey( PeptidesToSearch[i] ) )
					{
						Locs.addAll( (ArrayList)Locations.get( PeptidesToSearch[i] ) );
						DBFileName = TrieFile.GetDBFileName();
						Object[] Location = (Object[])Locs.get(0);
						//peptideWithFlanking, proteinID, TrieDBPos, ProteinName
						PeptideWithFlankingAA = (String)Location[0];
						ProteinID = ((Integer)Location[1]).intValue();
						ProteinName = (String)Location[3];
						TrieDBPos = TrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
					}
					if( FilteredLocations.containsKey( PeptidesToSearch[i] ) )
					{
						Locs.addAll( (ArrayList)FilteredLocations.get( PeptidesToSearch[i] ) );
						DBFileName = FilteredSetTrieFile.GetDBFileName();
						Object[] Location = (Object[])((ArrayList)FilteredLocations.get( PeptidesToSearch[i] )).get(0);
						PeptideWithFlankingAA = (String)Location[0];
						ProteinID = ((Integer)Location[1]).intValue();
						ProteinName = (String)Location[3];
						TrieDBPos = FilteredSetTrieFile.GetTriePos(ProteinID) + ((Integer)Location[2]).intValue();
					}
					if( Locs.size() > 0 )
					{
						if(Debug)
							System.out.println( PeptidesToSearch[i] + " - KNOWN:" + DBFileName );
						SeenPeptides.put( PeptidesToSearch[i], false );
						ArrayList Lines = (ArrayList)CurrPeptides.get( PeptidesToSearch[i] );
						for( int j = 0; j < Lines.size(); j++ )
						{
							InspectAnnotation Ann = new InspectAnnotation( (String)Lines.get(j), true, headers );
							if (Ann.columnHeaders == null || Utils.FindStringInArray(Ann.columnHeaders, "IsNovel") < 0)
								Ann.columnHeaders = Utils.appendToArray(Ann.columnHeaders, "IsNovel");
							Ann.AnnotationWithFlanking = PeptideWithFlankingAA;
							Ann.ProteinID = ProteinID;
							Ann.ProteinName = ProteinName;
							Ann.TrieDBPos = TrieDBPos;
							Ann.SearchDB = DBFileName;
							Ann.IsNovel = false;
							try
							{
								if (wroteKnownHeader == false)
								{
									OutFileKnown.write("#" + Utils.JoinStringArray(Ann.columnHeaders, "\t") + "\n");
									wroteKnownHeader = true;
								}
								OutFileKnown.write( Ann.toStringMSGFDBFormat() + "\n" );
							}
							catch(IOException E)
							{
								E.printStackTrace();
								return;
							}
						}
					}
				}
			}
			CurrPeptides.clear();
		}
		
		try
		{
			InFile.close();
			OutFileKnown.close();
			OutFileNovel.close();
		}
		catch(IOException E)
		{
			E.printStackTrace();
			return;
		}
		// As in Run, this is the cache size, which covers only keys classified since the last
		// clear.
		System.out.println( "Total peptides searched: " + SeenPeptides.size() );
		System.out.println( "Novel Peptides: " + NovelCount );
		System.out.println( "Known Peptides: " + KnownCount );
	}
	
	
	/**
	 * Only the first value in each list that ParseCommandLineMulti returns is used. -d turns on
	 * Debug, and -m switches from Run to RunMSGFDBFormat.
	 */
	public static void main(String[] args) 
	{
		//Command line options; takesValue marks the ones followed by a value
		String[] options = {"-r", "-w", "-t", "-d", "-x", "-n", "-m"};
		
		// Entries line up with options by index: -d and -m are flags, and the rest take a value.
		boolean[] takesValue = {true, true, true, false, true, true, false};
		
		Hashtable CommandLineArgs = Utils.ParseCommandLineMulti( args, options, takesValue );
		// Each missing required option prints an error to standard error and the usage text to
		// standard output, then returns before any database is built.
		if( !CommandLineArgs.containsKey( "-r" ) )
		{
			System.err.println( "ERROR: You must specify an input file" );
			System.out.println( UsageInfo );        
			return;
		}
		
		ArrayList Temp = (ArrayList)CommandLineArgs.get( "-r" );
		String InputFile = (String)Temp.get( 0 );
		
		if( !CommandLineArgs.containsKey( "-t" ) )
		{
			System.err.println( "ERROR: You must specify a database of known proteins" );
			System.out.println( UsageInfo );
			return;
		}
		
		Temp = (ArrayList)CommandLineArgs.get( "-t" );
		String KnownFile = (String)Temp.get( 0 );
		
		// Stays null without -x, which makes the constructor skip the filtered database.
		String FilteredFile = null;
		
		if( CommandLineArgs.containsKey( "-x" ) )
		{
			Temp = (ArrayList)CommandLineArgs.get( "-x" );
			FilteredFile = (String)Temp.get( 0 );
		}
		
		// Both output paths are required together; missing either one stops here.
		if( !CommandLineArgs.containsKey( "-w" ) || !CommandLineArgs.containsKey( "-n" ))
		{
			System.err.println( "ERROR: You must specify an output file for known and novel peptides" );
			System.out.println( UsageInfo );
			return;
		}
		
		Temp = (ArrayList)CommandLineArgs.get( "-w" );
		String OutputFileKnown = (String)Temp.get( 0 );
		
		Temp = (ArrayList)CommandLineArgs.get( "-n" );
		String OutputFileNovel = (String)Temp.get( 0 );
		
		// The five-argument constructor builds the databases before the -d and -m flags are
		// examined.
		DetermineNovelty Dummy = new DetermineNovelty( InputFile, KnownFile, FilteredFile, OutputFileKnown, OutputFileNovel );
		
		if( CommandLineArgs.containsKey( "-d" ) )
		{
			Dummy.Debug = true;
		}

		// Without -m the input is read in the two-argument InspectAnnotation layout; with it, each
		// data row must also match the header count.
		if (!CommandLineArgs.containsKey("-m"))
		{
			Dummy.Run();
		}
		else
		{
			Dummy.RunMSGFDBFormat();
		}
	}
}
