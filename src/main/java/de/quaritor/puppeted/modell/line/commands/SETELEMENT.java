/*
 * Models a SETELEMENT line: after the variable, an integer token and then one more token are
 * required in that order, and then the line end is checked.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * SETELEMENT
 *
 */
public class SETELEMENT extends SecondTokenIsVarLine {
	public SETELEMENT(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		this.setNextAs(TOKEN_UNDEFINED);
		this.setNextAs(TOKEN_UNDEFINED);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		this.assureMoreTokens();
		this.assureInteger(this.nextToken());
		// Checks the integer token just taken by nextToken before moving on to the next one.
		this.checkSyntaxAktToken(false);
		this.checkSyntaxNextToken(false);
		checkLineEnd();
	}

}
