/*
 * Models a REMOVEELEMENT line: after the variable, one more token is required. It is scanned as
 * undefined, must be an integer, and is followed directly by the line-end check.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * REMOVEELEMENT
 *
 */
public class REMOVEELEMENT extends SecondTokenIsVarLine {
	public REMOVEELEMENT(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		this.setNextAs(TOKEN_UNDEFINED);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		this.assureMoreTokens();
		// The integer test applies to the token that nextToken consumes, and checkSyntaxAktToken
		// then checks that same token.
		this.assureInteger(this.nextToken());
		this.checkSyntaxAktToken(false);
		checkLineEnd();
	}

}
