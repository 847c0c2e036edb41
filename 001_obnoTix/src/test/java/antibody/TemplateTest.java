package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalmeFen.TrieDB;

public class TemplateTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	@Test
	public void loadsTemplatesAndTheirEdgesFromTheConstraintsFile() {
		// The constraints file is binary; templates whose name and sequence are null take them
		// from the database later.
		Template[] All = Template.LoadAllTemplateConstraintsBinary(ValensTestData.DIR + "DBs/HC.constraints");
		assertEquals(3, All.length);
		assertEquals(2, All[2].ProteinID);
		assertEquals(1, All[2].classID);
		assertEquals("V1|heavy V segment", All[0].TemplateName);
		assertEquals(ValensTestData.V1, All[0].Sequence);
		// V2 leaves its name and sequence to the database
		assertNull(All[1].TemplateName);
		assertNull(All[1].Sequence);
		// V1 and V2 both lead to C1 only; C1 leads nowhere
		assertTrue(All[0].matchesForwardEdges(All[1]));
		assertFalse(All[0].matchesForwardEdges(All[2]));

		// A second load gives separate objects with the same forbidden edges. Adding one edge to
		// All[0] makes them differ.
		Template[] Again = Template.LoadAllTemplateConstraintsBinary(ValensTestData.DIR + "DBs/HC.constraints");
		assertTrue(All[0].matchesForbiddenEdges(Again[0]));
		All[0].AddForbiddenEdge(All[1]);
		assertFalse(All[0].matchesForbiddenEdges(Again[0]));
	}

	@Test
	public void anEdgeToAnUnknownProteinIDFailsTheLoad() throws Exception {
		File Bad = Temp.newFile("bad.constraints");
		DataOutputStream Out = new DataOutputStream(new FileOutputStream(Bad));
		Out.writeInt(1);
		Out.writeInt(0);
		Out.writeInt(0);
		Out.writeUTF("T");
		Out.writeUTF("ACDE");
		Out.writeInt(1);
		// The edge points at ID 7, but only template 0 exists, so the whole load returns null.
		Out.writeInt(7);
		Out.writeInt(0);
		Out.close();
		assertNull(Template.LoadAllTemplateConstraintsBinary(Bad.getPath()));
		// A missing file also gives null rather than an exception.
		assertNull(Template.LoadAllTemplateConstraintsBinary(new File(Temp.getRoot(), "none.constraints").getPath()));
	}

	@Test
	public void anchorsJoinTouchingPeptidesAndFillTheTemplateFromTheDatabase() throws Exception {
		TrieDB DB = ValensTestData.MakeTrie(Temp.getRoot());
		Template[] All = ValensTestData.LoadAnchoredTemplates(ValensTestData.LoadSpectra(), DB);

		// EVNSGPEMVR, PGASVR and VSCTASGFTFDDYAMHWVR follow each other on V1: one seed
		Seed V1Seed = All[0].Anchors;
		assertEquals(ValensTestData.V1.substring(0, 35), V1Seed.AnchoredSeedSequence);
		assertNull(V1Seed.NextSeed);
		assertEquals(3, V1Seed.SupportingSpectra.size());
		// 36 PRMs; the first residue's PRMs are in one peptide, the joins in two
		int[] Support = V1Seed.GetSiteSupport(0.5);
		assertEquals(36, Support.length);
		assertEquals(1, Support[5]);
		assertEquals(2, Support[10]);

		// V2 gets its name and sequence from the trie; only its first two peptides are on it
		assertEquals("V2|heavy V segment", All[1].TemplateName);
		assertEquals("EVNSGPEMVRPGASVR", All[1].Anchors.AnchoredSeedSequence);
		assertEquals(ValensTestData.C1.substring(0, 30), All[2].Anchors.AnchoredSeedSequence);
	}

	@Test
	public void pathsFollowForwardEdgesAndForbiddenTemplatesAreNotChosenAgain() throws Exception {
		TrieDB DB = ValensTestData.MakeTrie(Temp.getRoot());
		SpectrumNode[] Nodes = ValensTestData.LoadSpectra();

		Template[] All = ValensTestData.LoadAnchoredTemplates(Nodes, DB);
		// Choosing links the chosen templates through NextInList.
		Template[] Paths = Template.ChooseBestTemplateSetMultiPath(All, 2);
		// V1 -> C1 has 5 peptides; V2 is left with its own 2 and makes a second path
		assertEquals(2, Paths.length);
		assertEquals(0, Paths[0].ProteinID);
		assertEquals(2, Paths[0].NextInList.ProteinID);
		assertNull(Paths[0].NextInList.NextInList);
		assertEquals(1, Paths[1].ProteinID);
		assertNull(Paths[1].NextInList);

		// Valens forbids V2 once V1 holds the same peptides
		All = ValensTestData.LoadAnchoredTemplates(Nodes, DB);
		All[0].AddForbiddenEdge(All[1]);
		assertEquals(1, Template.ChooseBestTemplateSetMultiPath(All, 2).length);

		All = ValensTestData.LoadAnchoredTemplates(Nodes, DB);
		// With 6 no set is chosen, and the result is null rather than an empty array.
		assertNull(Template.ChooseBestTemplateSetMultiPath(All, 6));
	}
}
