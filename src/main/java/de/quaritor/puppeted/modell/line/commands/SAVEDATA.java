/*
 * A SAVEDATA line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * SAVEDATA
 *
 */
public class SAVEDATA extends SingleCommandLine {
	public SAVEDATA(String theLine) {
		super(theLine);
	}
}
