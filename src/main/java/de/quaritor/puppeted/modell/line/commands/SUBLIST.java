/*
 * Models a SUBLIST line: after the variable, one integer is required and a second is optional,
 * both are scanned as undefined, and then the line end is checked.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * SUBLIST
 *
 */
public class SUBLIST extends SecondTokenIsVarLine {
	public SUBLIST(String theLine) {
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
		this.checkSyntaxAktToken(false);
		// Only a remaining token is checked, so both "SUBLIST l 2" and "SUBLIST l 2 5" get this
		// far.
		if (this.hasMoreTokens()) {
			this.assureInteger(this.nextToken());
			this.checkSyntaxAktToken(false);
		}
		checkLineEnd();
	}
}
