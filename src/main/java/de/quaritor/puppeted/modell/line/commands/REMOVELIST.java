/*
 * Models a REMOVELIST line: after the variable, every remaining token is scanned as undefined and
 * checked in turn. At least one is required, and the loop consumes all of them, so no separate
 * line-end check follows.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

/**
 * REMOVELIST
 *
 */
public class REMOVELIST extends SecondTokenIsVarLine {
	public REMOVELIST(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		while(this.hasMoreTokens()) this.setNextAs(TOKEN_UNDEFINED);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		this.assureMoreTokens();
		while(this.hasMoreTokens()) {
			this.checkSyntaxNextToken(false);
		}
	}
}
