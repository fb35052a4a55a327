/*
 * Models a REPLACELIST line: after the variable, two further tokens are scanned as undefined and
 * checked in that order, and then the line end is checked. Scanning and checking cover the same
 * two positions.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * REPLACELIST
 *
 */
public class REPLACELIST extends SecondTokenIsVarLine {
	public REPLACELIST(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		this.setNextAs(TOKEN_UNDEFINED);
		this.setNextAs(TOKEN_UNDEFINED);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		this.checkSyntaxNextToken(false);
		this.checkSyntaxNextToken(false);
		checkLineEnd();
	}

}
