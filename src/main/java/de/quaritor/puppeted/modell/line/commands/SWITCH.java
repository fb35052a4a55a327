/*
 * Models a SWITCH line: everything after the command is scanned as one expression and checked with
 * checkSyntaxExpression, with no separate line-end check. The line reports BLOCKLEVELCHANGE_SWITCH
 * as its block-level effect, proposes expression items from token 1 on, and indents the following
 * line one tab deeper than the command.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

import java.util.ArrayList;
import java.util.List;

/**
 * SWITCH
 *
 */
public class SWITCH extends StructCommandLine implements IPuppetChangesBlocklevel {
	public SWITCH(String theLine) {
		super(theLine);
	}

	protected void postScann() {
		super.postScann();
		// The expression spans from the next token to the last one, and a bare SWITCH scans
		// nothing.
		if (hasMoreTokens()) this.scannExpression(nextToken(),lastToken());
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_SWITCH;
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException {
		super.checkLineSyntax();
		this.checkSyntaxExpression();
	}

	/**
	 * propose the expression from token 1 on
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
		// Any position after the command is treated as part of the expression that starts at token
		// 1.
		if (tokenPos > 0) {
			return super.getExpressionProposals(
								1, 
								documentOffset, 
								blockLevel, 
								alreadyProposed, 
								proposePrefix, 
								tokenPos, 
								programm);
		}
		return super.getLineProposals(documentOffset, blockLevel, alreadyProposed, proposePrefix, tokenPos, programm);
	}

	/**
	 * for switch, set the indentation for the case clauses
	 * @return the indentation for the next line (this indentation plus a tab)
	 */
	public String getIndentationNextLine()
	{
		// Token 0 must exist here, because its offset marks where the command starts.
		PuppetToken offs = getTokenNo(0);
		// Keeps the text before the command and adds a tab. For example, two leading spaces give
		// two spaces plus a tab.
		return text.substring(0, offs.getOffset()) + '\t';
	}


}
