/*
 * A PUPPETEND line with all behaviour inherited from StructCommandLine.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.StructCommandLine;

/**
 * PUPPETEND
 *
 */
public class PUPPETEND extends StructCommandLine {
	public PUPPETEND(String theLine) {
		super(theLine);
	}
}
