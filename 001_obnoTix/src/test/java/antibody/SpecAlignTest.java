/*
 * Loads the shared trie, spectra and anchored templates. It forbids the second template from the
 * first, so path selection keeps the single path from the first template to the third. One test
 * extends the path head's seed to the right; the other extends the next template's seed to the
 * left. Each round filters the alignments, builds a consensus, merges it with the seed, and lets
 * Extend rebuild a chain from the merged peaks and install it on the seed.
 */
package antibody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalmeFen.TrieDB;

/**
 * One extension round as Valens' ExtendSeedRight and ExtendSeedLeft run it: align spectra to
 * the seed, gather their consensus, merge it with the seed and take the best chain as the seed.
 */
public class SpecAlignTest {

	@Rule
	public TemporaryFolder Temp = new TemporaryFolder();

	/**
	 * This mass tolerance is passed to every alignment, consensus, merge and chain step; the peaks
	 * themselves are integers scaled by 1000.
	 */
	private static final double TOL = 0.5;

	private SpectrumNode[] Nodes;
	private Template[] Paths;

	/**
	 * Each test must call this first, because it fills Nodes and Paths from fresh copies of the
	 * test data.
	 */
	private void LoadSeeds() throws Exception {
		TrieDB DB = ValensTestData.MakeTrie(Temp.getRoot());
		Nodes = ValensTestData.LoadSpectra();
		Template[] All = ValensTestData.LoadAnchoredTemplates(Nodes, DB);
		All[0].AddForbiddenEdge(All[1]);
		Paths = Template.ChooseBestTemplateSetMultiPath(All, 2);
	}

	/**
	 * ReconstructPRMsAndScores returns rows of mass and score; the mass is cast back to the scaled
	 * integer form. The spectra counts for each new PRM are looked up in the merged consensus
	 * before the seed's peaks are replaced.
	 */
	private static void Extend(Seed Head, ConsensusPRMSpectrum Merged) {
		assertNotNull(Merged);
		double[][] Used = DeNovo.ReconstructPRMsAndScores(Merged.ScaledPeaks, Merged.PeakScores, TOL);
		int[] PRMs = new int[Used.length];
		double[] Scores = new double[Used.length];
		for (int p = 0; p < Used.length; p++) {
			PRMs[p] = (int)Used[p][0];
			Scores[p] = Used[p][1];
		}
		Head.SetSeedPRMs(PRMs, Scores, Merged.GetOverlappingSpectra(PRMs), Merged.GetSupportingSpectra(PRMs), TOL);
	}

	@Test
	public void rightExtensionReadsTheSampleResiduesPastTheAnchor() throws Exception {
		LoadSeeds();
		Seed Head = Paths[0].Anchors;

		// The alignments scoring at least MSALIGN_SCORE_CUTOFF are kept, best first, up to
		// MAX_ALIGNED_SPECTRA.
		MSAlignmentType[] Candidates = MSAlignmentType.GetBestScoreCutOff(AntibodyUtils.MSALIGN_SCORE_CUTOFF,
				new SpecAlign(Head, Nodes, false, null).RunAlignmentRight(Paths, TOL), AntibodyUtils.MAX_ALIGNED_SPECTRA);
		// Scans 6-8 reach past the anchor's end
		assertEquals(3, Candidates.length);

		GatherConsensus Model = new GatherConsensus();
		ConsensusPRMSpectrum Consensus = Model.RunGatherAlignWithScoresRight(Candidates, "Temp.txt", Head, null, false, false, TOL);
		// MergePRMs takes the left part first and the right part second, so on a right extension
		// the seed comes before the consensus; the left test below reverses them.
		Extend(Head, ConsensusPRMSpectrum.MergePRMs(Head.GetSeedPRMs(), Head.GetSeedPRMScores(), Head.PeakOverlapping, Head.PeakSupporting,
				Consensus.ScaledPeaks, Consensus.PeakScores, Consensus.OverlappingSpectra, Consensus.SupportingSpectra, TOL));

		// The sample's D at 40 (the template has E); past residue 43 fewer than 3 spectra agree
		assertEquals(ValensTestData.SAMPLE.substring(0, 43), Head.GetSeedSequence());
		int[] Support = Head.GetSiteSupport(TOL);
		// The last site is backed by three spectra, the three aligned candidates.
		assertEquals(3, Support[Support.length - 1]);
		// The model match string records candidates the consensus dropped along with their
		// supporting and overlapping counts.
		assertTrue(Model.GetModelMatchString(), Model.GetModelMatchString().contains("\t2 supporting\t2 overlapping\tdropped"));
	}

	@Test
	public void leftExtensionReadsTheSampleResiduesBeforeTheAnchor() throws Exception {
		LoadSeeds();
		// The seed of the path's second template is extended to the left.
		Seed Head = Paths[0].NextInList.Anchors;

		MSAlignmentType[] Candidates = MSAlignmentType.GetBestScoreCutOff(AntibodyUtils.MSALIGN_SCORE_CUTOFF,
				new SpecAlign(Head, Nodes, false, null).RunAlignmentLeft(null, Paths, TOL), AntibodyUtils.MAX_ALIGNED_SPECTRA);
		assertEquals(3, Candidates.length);

		ConsensusPRMSpectrum Consensus = new GatherConsensus().RunGatherAlignWithScoresLeft(Candidates, "Temp.txt", Head, null, false, false, TOL);
		Extend(Head, ConsensusPRMSpectrum.MergePRMs(Consensus.ScaledPeaks, Consensus.PeakScores, Consensus.OverlappingSpectra, Consensus.SupportingSpectra,
				Head.GetSeedPRMs(), Head.GetSeedPRMScores(), Head.PeakOverlapping, Head.PeakSupporting, TOL));

		// Seven residues are added before the third template's anchored start.
		assertEquals("TTVTVSS" + ValensTestData.C1.substring(0, 30), Head.GetSeedSequence());
		// After the left merge the chain starts again at mass 0.
		assertEquals(0, Head.GetSeedPRMs()[0]);
	}
}
