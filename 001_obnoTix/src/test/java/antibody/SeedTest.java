/*
 * Builds templates anchored by one identified spectrum each and checks how a seed merges with the
 * first seed of the next template on a path. Identified makes a node whose PRMs are exactly the
 * peptide's and whose database annotation is that peptide; Anchored anchors that single node on a
 * new template. With nine shared residues the seeds overlap and merge, and the next template loses
 * its anchors. With three shared residues nothing merges.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import basicUtils.InspectAnnotation;

import java.util.ArrayList;

import org.junit.Test;

public class SeedTest {

	private static SpectrumNode Identified(int Scan, String Peptide) {
		// The precursor mass is the peptide's last PRM, and the peak scores are all zero.
		int[] PRMs = AntibodyUtils.GetSeqPRMScaled(Peptide);
		SpectrumNode Node = new SpectrumNode(new PRMSpectrum("s.mgf", Scan, PRMs[PRMs.length - 1], PRMs, new double[PRMs.length]));
		InspectAnnotation Ann = new InspectAnnotation();
		Ann.Annotation = Peptide;
		Node.setDBAnnotation(Ann);
		return Node;
	}

	private static Template Anchored(int ID, String Sequence, String Peptide) {
		Template T = new Template(ID, 0, "T" + ID, Sequence);
		ArrayList Spectra = new ArrayList();
		Spectra.add(Identified(ID, Peptide));
		T.CreateAnchors(Spectra, null, false);
		return T;
	}

	@Test
	public void aSeedTakesInTheOverlappingFirstSeedOfTheNextTemplate() {
		// The seeds share SCTASGFTF
		Template A = Anchored(0, "MGASVRVSCTASGFTF", "GASVRVSCTASGFTF");
		Template B = Anchored(1, "SCTASGFTFDDYAMHWAA", "SCTASGFTFDDYAMHW");
		// The overlap and merge checks reach the next template's seed only through this NextInList
		// link from the path head in Paths.
		A.NextInList = B;
		Template[] Paths = {A};
		Seed First = A.Anchors;
		Seed Second = B.Anchors;

		assertTrue(First.HasSequenceOverlapWithNext(Paths, 0.5));
		assertTrue(Second.HasSequenceOverlapWithPrev(Paths, 0.5));
		assertTrue(First.MergeSequenceWithNext(Paths, 0.5));

		// The merged seed is the first peptide followed by the second one's residues past the
		// shared SCTASGFTF.
		assertEquals("GASVRVSCTASGFTFDDYAMHW", First.GetSeedSequence());
		assertTrue(First.hasMergedAcrossTemplates);
		assertNull(B.Anchors);
		assertNull(First.GetNextSeed(Paths));
		assertEquals(2, First.SupportingSpectra.size());
		// Site support counts spectra per PRM: the first site lies in the first peptide only, site
		// 10 is in the shared stretch covered by both, and the last site is in the second peptide
		// only.
		int[] Support = First.GetSiteSupport(0.5);
		assertEquals(1, Support[0]);
		assertEquals(2, Support[10]);
		assertEquals(1, Support[Support.length - 1]);
	}

	@Test
	public void seedsThatShareTooLittleAreNotMerged() {
		// Only GFT is shared: 4 PRMs, fewer than MIN_OVERLAPPING_PEAKS
		Template A = Anchored(0, "GASVRVSCTASGFT", "GASVRVSCTASGFT");
		Template B = Anchored(1, "GFTDDYAMHW", "GFTDDYAMHW");
		A.NextInList = B;
		Template[] Paths = {A};

		assertFalse(A.Anchors.HasSequenceOverlapWithNext(Paths, 0.5));
		assertFalse(A.Anchors.MergeSequenceWithNext(Paths, 0.5));
		assertEquals("GASVRVSCTASGFT", A.Anchors.GetSeedSequence());
		assertTrue(B.Anchors != null);
	}
}
