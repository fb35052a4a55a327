/*
 * A RETURN line, handled entirely by the SingleCommandLine base behaviour.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.line.SingleCommandLine;

/**
 * RETURN
 *
 */
public class RETURN extends SingleCommandLine {
	public RETURN(String theLine) {
		super(theLine);
	}
}
