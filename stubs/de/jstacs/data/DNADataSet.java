// Stands in for the library's DNADataSet; written from this project's calls.
package de.jstacs.data;

import de.jstacs.data.sequences.Sequence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class DNADataSet extends DataSet {

	/**
	 * One sequence a line; empty lines and lines that start with ignore are skipped.
	 */
	public DNADataSet(String file, char ignore) throws IOException, EmptyDataSetException, WrongAlphabetException {
		super(file, read(file, ignore, false));
	}

	/**
	 * FASTA: a line that starts with '>' opens a record, whose other lines form one sequence.
	 */
	public DNADataSet(String file) throws IOException, EmptyDataSetException, WrongAlphabetException {
		super(file, read(file, '>', true));
	}

	// Records are joined with '>' between them, then split.
	private static Sequence[] read(String file, char ignore, boolean fasta) throws IOException, WrongAlphabetException {
		StringBuilder records = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (fasta && line.startsWith(">")) {
				records.append('>');
			} else if (!line.isEmpty() && line.charAt(0) != ignore) {
				records.append(line).append(fasta ? "" : ">");
			}
		}
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		for (String record : records.toString().split(">")) {
			if (!record.isEmpty()) {
				seqs.add(new Sequence(AlphabetContainer.DNA, record));
			}
		}
		return seqs.toArray(new Sequence[0]);
	}
}
