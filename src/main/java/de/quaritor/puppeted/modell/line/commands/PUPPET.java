/*
 * Models a PUPPET line that opens a structure: one token after the command is scanned as undefined
 * and checked, and then the line end is checked. The line is accepted only at block level 0 and
 * reports BLOCKLEVELCHANGE_SETTOPUPPETBEGIN as its block-level effect.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

/**
 * PUPPET
 *
 */
public class PUPPET extends StructCommandLine implements IPuppetChangesBlocklevel {
	public PUPPET(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		if (hasMoreTokens()) {
			this.setRegToken(nextToken(), TOKEN_UNDEFINED);
		}
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		this.checkSyntaxNextToken(false);
		checkLineEnd();
	}

	/**
	 * Any other level, negative ones included, returns false.
	 */
	public boolean isAllowedInLevel(int aktLevel) {
		if (aktLevel == 0) {
			return true;
		} else {
			return false;
		}
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_SETTOPUPPETBEGIN;
	}

}
