/*
 * Checks a HARAKIRI line, which takes one optional argument. The argument is marked undefined
 * while scanning and checked only if present.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;

public class HARAKIRI extends CommandLine {
	public HARAKIRI(String line) {
		super(line);
	}
	protected void postScann() {
		super.postScann();
		setNextAs(TOKEN_UNDEFINED);
	}
	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		// Guarding with hasMoreTokens makes the argument optional; checkLineEnd still rejects a
		// second one.
		if (hasMoreTokens()) 
			checkSyntaxNextToken(false);
		checkLineEnd();
	}
}
