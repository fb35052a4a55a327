/*
 * Models a SLEEP line: one integer token is required and a second is optional, both positions are
 * marked undefined during scanning, and then the line end is checked.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;

/**
 * SLEEP
 *
 */
public class SLEEP extends CommandLine {
	public SLEEP(String theLine) {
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
		// The second integer is checked only when a token remains, so both "SLEEP 5" and "SLEEP 5
		// 10" reach the line-end check.
		if (this.hasMoreTokens()) {
			this.assureInteger(this.nextToken());
			this.checkSyntaxAktToken(false);
		}
		checkLineEnd();
	}

}
