/*
 * Models a LOCAL line: after the variable handled by SecondTokenIsVarLine, one further token and
 * then an expression running to the last token are scanned, and the syntax check requires "="
 * before that expression whenever more tokens follow. The second token's name is recorded as a
 * provided variable and entered into the known-variables map as FALSE. Completion switches to
 * expression proposals from token 3 when the cursor is past a second token equal to "=".
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * LOCAL
 *
 */
public class LOCAL extends SecondTokenIsVarLine {
	public LOCAL(String theLine) {
		super(theLine);
	}

	/**
	 * Each step runs only when tokens remain, so a bare "LOCAL x" scans just the variable.
	 */
	protected void postScann() {
		super.postScann();
		if (hasMoreTokens()) {
			this.setRegToken(nextToken(), TOKEN_UNDEFINED);
		}
		if (hasMoreTokens()) {
			this.scannExpression(nextToken(),lastToken());
		}
		
		// The length test keeps index 1 in bounds for a line that holds only the command.
		if (fLangTokens.length > 1) {
			this.fProvidedVars.add(this.fLangTokens[1].getTokenText());
		}
	}

	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		if (hasMoreTokens()) {
			assure("=");
			checkSyntaxExpression();
		}
		checkLineEnd();
	}

	public void updateKnownVariables(Map knownVariables) {
		PuppetToken tok = getTokenNo(1);
		if (tok != null) {
			String t = tok.getTokenTextSimpleVars();
			// Skips an empty name and one that matches the pattern, such as "[]".
			if ((t.length() > 0) && (!t.matches("^(\\[|\\]|\\\\s)*$"))) {
				if (knownVariables.containsKey(t)) {
					knownVariables.remove(t);
				}
				// FALSE here, where SET stores TRUE for the same kind of entry.
				knownVariables.put(t, Boolean.FALSE);
				this.fProvidedVars.add(t); 
			}
		}
	}

	/**
	 * up to the 2nd token, proceed as with SecondTokenIsVarLine;
	 * after "=", propose for the expression
	 */
	@SuppressWarnings("unchecked")
	protected List getLineProposals(
			int documentOffset,
			byte blockLevel,
			ArrayList alreadyProposed,
			String proposePrefix,
			int tokenPos,
			Modell programm) 
	{
		// A cursor at or past the end of token 2 counts as token 3. Example: "=" at offset 10 with
		// length 1 and cursor 11 gives tokenPos 3.
		if ((tokenPos == 2) && (getTokenNo(2) != null) && (documentOffset >= getTokenNo(2).getOffset() + getTokenNo(2).getLength())) {
			tokenPos++;
		}
		if (tokenPos > 2) {
			if (getTokenNo(2).equals("=")) {
				// expression available.
				return super.getExpressionProposals(3, 
								documentOffset, 
								blockLevel, 
								alreadyProposed, 
								proposePrefix, 
								tokenPos, 
								programm);
			} 
		} 
		
		return super.getLineProposals(
							documentOffset, 
							blockLevel, 
							alreadyProposed, 
							proposePrefix, 
							tokenPos, 
							programm);
	}
}
