/*
 * Models a line that calls an action by name. Scanning records the name's text and offset, which
 * feed callsAction, getActionName and getActionOffset. Syntax checking demands exactly one name
 * after the command. Completion at the second position asks the model for known actions at this
 * line's document offset.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetActionProvider;

import java.util.ArrayList;
import java.util.List;

public class DO extends CommandLine implements IPuppetActionProvider {
	/**
	 * Stays -1 when the line has no second token.
	 */
	private int fSecondTokenAt=-1;
	private String fActionName;

	public DO(String line) {
		super(line);
	}
	
	protected void postScann() {
		super.postScann();
		
		if (hasMoreTokens()) {
			// The token is only peeked so its text and offset can be read before setNextAs
			// consumes it as an action token.
			PuppetToken token = peekNextToken();
			
			fActionName = token.getTokenText();
			fSecondTokenAt = token.getTokenOffset();
			setNextAs(TOKEN_ACTION);
		}
	}

	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		if (hasMoreTokens()) {
			checkSyntaxNextToken(true);
			checkLineEnd();
		} else {
			PuppetToken first = firstToken();
			// A missing name is flagged on the last character of the command word.
			Modell.makeException(ErrorMessages.COMMAND_EXPECTS_NAME,first.getTokenText(),first.getOffset()+first.getLength()-1,1);
		}
	}
		
	public boolean callsAction() {
		if (fActionName != null) 
			return true;
		else 
			return false;
	}
	public String getActionName() {
		return fActionName;
	}
	public int getActionOffset() {
		return fSecondTokenAt;
	}
	public boolean providesAction() {
		return false;
	}
	
	protected List getLineProposals(int offsetInLine, byte modus, ArrayList list,String prefixRohKlein,int tokenNo, Modell modell) {
		if (tokenNo == 0) return super.getLineProposals(offsetInLine,modus,list,prefixRohKlein,tokenNo,modell);
		else if (tokenNo == 1) return modell.getActionProposals(list,getDocumentOffset(),offsetInLine,prefixRohKlein);
		else return null;
	} 
}
