/*
 * Models a SHUFFLELIST line: only the variable handled by SecondTokenIsVarLine may follow the
 * command, because the line end is checked directly after it.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * SHUFFLELIST
 *
 */
public class SHUFFLELIST extends SecondTokenIsVarLine {
	public SHUFFLELIST(String theLine) {
		super(theLine);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		checkLineEnd();
	}
}
