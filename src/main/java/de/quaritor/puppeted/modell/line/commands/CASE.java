/*
 * Checks a CASE line, where everything after the command word is one expression. The expression is
 * scanned at postScann and checked at checkLineSyntax. Any position past the command word is
 * completed from expression proposals. The block level changes in the CASE manner, and the next
 * line is indented one tab deeper.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

import java.util.ArrayList;
import java.util.List;

public class CASE extends StructCommandLine implements IPuppetChangesBlocklevel {
	public CASE(String line) {
		super(line);
	}
	protected void postScann() {
		super.postScann();
		if (hasMoreTokens()) {
			// The expression runs from the second token to the last token of the line.
			scannExpression(nextToken(), lastToken());
		}
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_CASE;
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		checkSyntaxExpression();
	}
	
	// wie IF
	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell) {
		// Index 1 tells the expression helper that the expression starts at the second token; only
		// token 0 falls back to command proposals.
		if (tokenNo > 0) return super.getExpressionProposals(1,offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
		else return super.getLineProposals(offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
	}

	public String getIndentationNextLine() {
		PuppetToken token = getTokenNo(0);
		return text.substring(0,token.getOffset()) + '\t';
	}
}
