/*
 * A SAVEPUBLIC line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * SAVEPUBLIC
 *
 */
public class SAVEPUBLIC extends SingleCommandLine {
	public SAVEPUBLIC(String theLine) {
		super(theLine);
	}
}
