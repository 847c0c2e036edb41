/*
 * Builds a randomly point-mutated copy of a trie protein database. Mutate() fills a 26x26 letter
 * substitution matrix once, from a tab-separated file or with equal weights. It then reads each
 * protein from TrieDB in index order, mutates it through MutateAndWrite and Mutate(char), and
 * appends it to the output file followed by '*'. Finally it copies the input's .index file beside
 * the output with an external cp command. It returns false if the output cannot be opened or
 * closed or the copy fails.
 */
package talravo;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import zalmeFen.TrieDB;

/*
 * Creates databases of talravo by randomly 
 * mutating each sequence in the database
 */
public class DBMutator {

	public static String UsageInfo = "Usage: talravo.DBMutator\n" +
	"Creates a database by point mutating each protein and rewriting to a new trie file\n" + 
	"[Required]\n" + 
	"-r [FILE] Unmutated trie file, assumes an index file of the same name exists\n" + 
	"-m [NUM] Max divergence, '-m .4' means that the most diverged a sequence will be is 40%\n" + 
	"-o [FILE] Output trie file to create\n" + 
	"[Optional]\n" +
	"-b [FILE] Subsititution matrix of probabilities.  If no matrix is provided, all mutations are equally likely\n" + 
	"-d Run in Debug mode\n";
	public static int BUFFER_SIZE = 1024;
	
	private String InputFile=null;
	private String OutputFile=null;
	/**
	 * Fraction of a protein's length that bounds how many point mutations it receives; main only
	 * accepts values strictly between 0 and 1.
	 */
	private double DivergenceCap=0;
	private String SubMatrixFile=null;
	private FileWriter OutputFileWriter=null;
	/**
	 * Rows are the original letter and columns the replacement, both indexed A=0 to Z=25; each row
	 * holds the weights that Mutate(char) samples.
	 */
	private double[][] MutationMatrix=null;
	
	boolean Debug=false;
	
	public DBMutator(String InputFile, String OutputFile, double DivergenceCap, String SubMatrixFile){
		this.InputFile=InputFile;
		this.OutputFile=OutputFile;
		this.DivergenceCap=DivergenceCap;
		this.SubMatrixFile = SubMatrixFile;
	}
	
	public boolean Mutate(){
		InitializeMutationMatrix();
		if (Debug){ DebugPrintMutationMatrix(); }
		
		try{ OutputFileWriter = new FileWriter(OutputFile); }
		catch(IOException E){ E.printStackTrace(); return false; }
		TrieDB DB = new TrieDB(InputFile);
	
		int MutateCount=0;
		for (MutateCount=0;MutateCount<DB.getNumProteins();MutateCount++){
			if (MutateCount%100 == 0){ System.out.println("Mutated " + MutateCount + " proteins"); }
			String Protein = DB.getProteinSequence(MutateCount);
			MutateAndWrite(Protein);
		}
		
		System.out.println("Total proteins Mutated: " + MutateCount);
		
		try{ OutputFileWriter.close(); }
		catch(IOException E){ E.printStackTrace(); return false; }
		
		//We need to populate the index file
		String Command = "cp " + Utils.GetFileNameNoExtension(InputFile) + ".index " + Utils.GetFileNameNoExtension(OutputFile) + ".index";
		
		try{ Utils.RunCommand(Command,null,"."); } // the paths are as given, so relative to here
		catch(Exception E){ E.printStackTrace(); System.err.println("Unable to execute: " + Command); return false; }
		
		return true;
	}
	
	private void MutateAndWrite(String OldProtein){
		StringBuffer NewProtein = new StringBuffer(OldProtein);
		
		Random R = new Random();
		// The mutation count is uniform in 0 to ceil(length*cap)-1: a 50-residue protein with cap
		// 0.4 gets 0 to 19. Positions are drawn with replacement and a draw may return the same
		// letter, so fewer sites may actually change. An empty protein makes the bound 0, which
		// nextInt rejects with an exception.
		int NumMutations = R.nextInt((int) Math.ceil((OldProtein.length()*DivergenceCap)));
		for (int i=0;i<NumMutations;i++){
			int Spot = R.nextInt(OldProtein.length());
			char OldAA = NewProtein.charAt(Spot);
			char NewAA = Mutate(OldAA);
			NewProtein.setCharAt(Spot, NewAA);
		}
		
		String Protein = NewProtein.toString();
		try{ OutputFileWriter.write(Protein + "*"); }
		catch(IOException E){ E.printStackTrace(); return; }
		
		if (Debug){
			System.out.println("Old Protein: " + OldProtein);
			System.out.println("New Protein: " + NewProtein);
			System.out.println("Mutations: " + NumMutations);
			Utils.WaitForEnter();
		}
		
	}
	
	private char Mutate(char AA){
		Random R = new Random();
		double Val = R.nextDouble();
		
		if (Debug){
			System.out.println("Mutation Val: " + Val);
		}
		
		double Cum=0;
		// Walks the cumulative weights of row AA-65 until they reach the uniform draw Val. With
		// the equal matrix, row A and Val 0.12 sum to 0.05 at A, 0.05 at B, 0.10 at C and 0.15 at
		// D, so D is returned. AA must be an uppercase letter to index a row.
		for (int i=0;i<MutationMatrix[((int) AA)-65].length;i++){
			Cum+=MutationMatrix[((int) AA)-65][i];
			if (Cum>=Val){
				return (char) (i+65);
			}
		}
		
		// Reached when the row's weights sum below Val; X has an all-zero row in the equal matrix,
		// so it comes back unchanged without a message.
		if (AA!='X'){
			System.err.println("We chose V: " + Val + ", which is beyond the range we are looking at(" + Cum + ")!!");
			System.out.println("Attempt to mutate: " + AA);
			if (Debug){ Utils.WaitForEnter(); }
		}
		
		return AA;
	}
	
	private void InitializeMutationMatrix(){
		if (SubMatrixFile == null){
			InitializeEqualMatrix();
			return;
		}
		BufferedReader matrixReader=null;
		String Line=null;
		
		try{
			matrixReader = new BufferedReader(new FileReader(SubMatrixFile));
			Line = matrixReader.readLine();
		}
		catch (IOException E){
			SubMatrixFile=null;
			E.printStackTrace();
			InitializeEqualMatrix();
			return;
		}
		
		// A fresh zero matrix means letters with no line in the file never change.
		MutationMatrix=new double[26][26];
		
		while (Line != null){
			Line = Line.trim();
			
			if (Line.length() == 0 || Line.charAt(0) == '#'){
				try{ Line = matrixReader.readLine(); }
				catch (IOException E){
					SubMatrixFile=null;
					E.printStackTrace();
					InitializeEqualMatrix();
					return;
				}
				continue;
			}
			
			String[] Bits = Line.split("\t");
			
			// The row comes from the first character of the first field, case-insensitive, and
			// field i fills column i-1, so values must be in A to Z order and at most 26 per line.
			int FromIndex = (int) (Bits[0].toLowerCase().charAt(0)) - 97;
			for (int i=1;i<Bits.length;i++){
				MutationMatrix[FromIndex][i-1] = Double.parseDouble(Bits[i]);
			}
			
			try{ Line = matrixReader.readLine(); }
			catch (IOException E){
				SubMatrixFile=null;
				E.printStackTrace();
				InitializeEqualMatrix();
				return;
			}
		}
		
		try{
			matrixReader.close();
		}
		catch(IOException E){
			E.printStackTrace();
			return;
		}
		
	}

	private void InitializeEqualMatrix(){
		MutationMatrix = new double[26][26];
		for (int i=0;i<26;i++){
			// Adding 65 maps these indices to B, J, O, U, X and Z, which stay all zero. Each of
			// the other 20 letters gets 0.05 toward each of those 20, itself included, so every
			// used row sums to 1.
			if (i == 1 || i == 9 || i == 14 || i == 20 || i == 23 || i == 25){ continue; }
			for (int j=0;j<26;j++){
				if (j == 1 || j == 9 || j == 14 || j == 20 || j == 23 || j == 25){ continue; }
				MutationMatrix[i][j] = 0.05;
			}
		}
	}
	
	private void DebugPrintMutationMatrix(){
		for (int i=0;i<MutationMatrix.length;i++){
			for (int j=0;j<MutationMatrix[i].length;j++){
				if (MutationMatrix[i][j] != 0){
					System.out.println(((char)(i+65)) + "->" + ((char)(j+65)) + ":" + MutationMatrix[i][j]);
				}
			}
		}
		Utils.WaitForEnter();
		
	}
	
	public static void main(String[] args){
		String[] Commands = new String[] { "-r" , "-m" , "-b" , "-o" , "-d" };
		boolean[] Values = new boolean[] {  true , true , true , true , false };
		Hashtable Options = Utils.ParseCommandLine(args, Commands, Values);
		
		if (!Options.containsKey("-r") || !Options.containsKey("-o")){
			System.err.println("ERROR: Must specify both an input and an output file");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		if (!Options.containsKey("-m")){
			System.err.println("ERROR: Must specify a divergence cap");
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		double DivergenceCap = Double.valueOf((String) Options.get("-m"));
		if (DivergenceCap<=0 || DivergenceCap>=1){
			System.err.println("ERROR: Invalid divergence cap of " + DivergenceCap);
			System.err.println(UsageInfo);
			System.exit(0);
		}
		
		String SubMatrixFile = null;
		if (Options.containsKey("-b")){
			SubMatrixFile = (String) Options.get("-b");
		}
		
		DBMutator Mutator = new DBMutator((String) Options.get("-r"), (String) Options.get("-o"), DivergenceCap, SubMatrixFile);
		if (Options.containsKey("-d")){
			Mutator.Debug=true;
		}
		
		Mutator.Mutate();
	}
	
}
