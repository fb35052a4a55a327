/*
 * Models an UNSET line: only the variable may follow the command. Its name is removed from the
 * known-variables map if present, using the same name filter as SET and LOCAL, and nothing is put
 * back.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

import java.util.Map;

/**
 * UNSET
 *
 */
public class UNSET extends SecondTokenIsVarLine {
	public UNSET(String theLine) {
		super(theLine);
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		
		checkLineEnd();
	}

	public void updateKnownVariables(Map knownVariables) {
		PuppetToken tok = getTokenNo(1);
		if (tok != null) {
			String t = tok.getTokenTextSimpleVars();
			// An empty name, or one such as "[]" that matches the pattern, leaves the map
			// untouched.
			if ((t.length() > 0) && (!t.matches("^(\\[|\\]|\\\\s)*$"))) {
				if (knownVariables.containsKey(t)) {
					knownVariables.remove(t);
				}
			}
		}
	}

}
