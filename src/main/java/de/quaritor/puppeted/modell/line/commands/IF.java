/*
 * Checks an IF line, which works like CASE: everything after the command word is one expression,
 * scanned then checked, and completed from expression proposals. Unlike CASE, IF changes the block
 * level only for the next line, which is indented one tab deeper.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

import java.util.ArrayList;
import java.util.List;

public class IF extends StructCommandLine implements IPuppetChangesBlocklevel {
	public IF(String p_line) {
		super(p_line);
	}
	protected void postScann() {
		super.postScann();

		if (hasMoreTokens()) {
			// The condition runs from the second token to the end of the line.
			scannExpression(nextToken(), lastToken());
		}
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		checkSyntaxExpression();
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_ONELINE;
	}

	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell) {
		// Every position after the command word is part of the condition, so its proposals come
		// from the expression helper starting at token 1.
		if (tokenNo > 0) return super.getExpressionProposals(1,offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
		else return super.getLineProposals(offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
	}

	public String getIndentationNextLine() {
		PuppetToken token = getTokenNo(0);
		return text.substring(0,token.getOffset()) + '\t';
	}
}
