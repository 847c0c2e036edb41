"""Stand-in for Inspect's ShuffleDB.py, which can't be had here.

Run as quameRa.SixFrameBuilder -z runs it: python ShuffleDB.py -r TRIEFILE -w SHUFFLEDTRIE.
Writes a decoy database: every protein of the trie with its residues shuffled (seeded, so a run
repeats), in a trie of the same layout, and an index beside it whose names carry the XXX prefix
that marks decoy proteins.
"""
import os
import random
import sys


def main(args):
    opts = dict(zip(args[0::2], args[1::2]))
    if "-r" not in opts or "-w" not in opts:
        sys.exit("usage: ShuffleDB.py -r TRIEFILE -w SHUFFLEDTRIE")
    with open(opts["-r"]) as reader:
        proteins = reader.read().split("*")[:-1]
    names = []
    index_name = os.path.splitext(opts["-r"])[0] + ".index"
    if os.path.isfile(index_name):
        with open(index_name) as index:
            names = [line.rstrip("\n").split("\t", 1)[1] for line in index if "\t" in line]
    rng = random.Random(0)
    pos = 0
    with open(opts["-w"], "w") as trie, open(os.path.splitext(opts["-w"])[0] + ".index", "w") as index:
        for i, protein in enumerate(proteins):
            residues = list(protein)
            rng.shuffle(residues)
            trie.write("".join(residues) + "*")
            index.write("%d\tXXX_%s\n" % (pos, names[i] if i < len(names) else "Protein%d" % i))
            pos += len(residues) + 1


if __name__ == "__main__":
    main(sys.argv[1:])
