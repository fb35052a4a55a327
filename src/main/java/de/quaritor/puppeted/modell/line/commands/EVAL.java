/*
 * Checks an assignment of the form variable, "=", expression. Scanning marks the third token
 * undefined and scans the rest as an expression. Syntax checking requires the literal "=" before
 * the expression and the line end after it.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;

import java.util.ArrayList;
import java.util.List;

public class EVAL extends SecondTokenIsVarLine {
	public EVAL(String line) {
		super(line);
	}

	protected void postScann() {
		super.postScann();
		
		if (hasMoreTokens()) setRegToken(nextToken(),TOKEN_UNDEFINED);
		
		if (hasMoreTokens()) {
			// The expression spans from the fourth token to the last token.
			scannExpression(nextToken(), lastToken());
		}
	}
	
	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		assure("=");
		
		checkSyntaxExpression();
		
		checkLineEnd();
	}
	
	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell)	{
		// If the cursor sits at or past the end of the "=" token, completion treats it as the
		// first expression token. For example, "=" at offset 7 with length 1 and the cursor at 8
		// moves tokenNo from 2 to 3.
		if (tokenNo==2)	if (getTokenNo(2)!=null && offsetInLine>= getTokenNo(2).getOffset()+ getTokenNo(2).getLength())  tokenNo = 3;
		// Expression proposals are given only when the third token really is "="; the expression
		// starts at index 3.
		if (tokenNo > 2 && getTokenNo(2).equals("=")) {
			return super.getExpressionProposals(3,offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
		} else return super.getLineProposals(offsetInLine, modus, list, prefixRohKlein, tokenNo, modell);
	}
}
