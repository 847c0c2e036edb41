"""Stand-in for Inspect's PrepDB.py, which can't be had here.

Run as quameRa.SixFrameBuilder -z runs it: python PrepDB.py FASTA FASTAFILE TRIEFILE INDEXFILE.
Writes the protein database that zalmeFen.TrieDB reads: the .trie holds the sequences, each
followed by '*', and the .index has one line per protein, "TriePos<TAB>Header", the offset of
the protein's first residue in the trie and its FASTA header without the '>'.
"""
import sys


def main(args):
    if len(args) != 4 or args[0] != "FASTA":
        sys.exit("usage: PrepDB.py FASTA FASTAFILE TRIEFILE INDEXFILE")
    fasta, trie_name, index_name = args[1:]
    pos = 0
    seq = None
    with open(fasta) as reader, open(trie_name, "w") as trie, open(index_name, "w") as index:
        for line in reader:
            line = line.strip()
            if line.startswith(">"):
                if seq is not None:
                    trie.write("*")
                    pos += 1
                index.write("%d\t%s\n" % (pos, line[1:].strip()))
                seq = ""
            elif seq is not None and line:
                residues = "".join(line.split())
                trie.write(residues)
                pos += len(residues)
        if seq is not None:
            trie.write("*")


if __name__ == "__main__":
    main(sys.argv[1:])
