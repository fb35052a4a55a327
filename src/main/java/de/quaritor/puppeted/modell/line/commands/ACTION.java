/*
 * Models a line that declares a named action. Scanning takes the token after the command word as
 * the action name. Syntax checking requires that name and nothing after it. The line reports that
 * it provides an action rather than calls one, resets the block level to base, and indents the
 * next line one tab deeper.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.StructCommandLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetActionProvider;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetChangesBlocklevel;

public class ACTION extends StructCommandLine implements IPuppetChangesBlocklevel, IPuppetActionProvider {
	private String fActionName;
	
	public ACTION(String line) {
		super(line);
	}
	
	protected void postScann() {
		super.postScann();
		
		if (hasMoreTokens()) {
			PuppetToken token = nextToken();
			// The name token gets the action highlight class, and its text is kept for
			// getActionName.
			setRegToken(token,TOKEN_ACTION);
			
			fActionName = token.getTokenText();
		}
	}

	public void checkLineSyntax() throws PuppetSyntaxException	{
		super.checkLineSyntax();
		
		if (hasMoreTokens()){
			PuppetToken aktToken = nextToken();
			PuppetCode.checkIllegaNameCharsNonVarLine(aktToken);
			checkLineEnd();
		} else {
			PuppetToken first = firstToken();
			// With no name, the error covers one character: the last one of the command word, e.g.
			// offset 0 + length 6 − 1 = 5 for "ACTION".
			Modell.makeException(ErrorMessages.COMMAND_EXPECTS_NAME,first.getTokenText(),first.getOffset()+first.getLength()-1,1);
		}
	}
		
	public boolean callsAction() {
		return false;
	}
	public String getActionName() {
		return fActionName;
	}
	public int getActionOffset() {
		// 0=Befehlsname 1=Actionname
		if (fLangTokens.length>1) 
			return fLangTokens[1].getTokenOffset();
		else
			return -1;
	}
	/**
	 * This is true only when scanning found a second token.
	 */
	public boolean providesAction() {
		if (fActionName != null) {
			return true;
		}
		return false;
	}

	public byte getBlocklevelChange() {
		return BLOCKLEVELCHANGE_SETTOBASE;
	}

	public String getIndentationNextLine() {
		// The whitespace before the command word plus one tab gives the indent, e.g. "  ACTION x"
		// yields "  \t".
		PuppetToken token = getTokenNo(0);
		return text.substring(0,token.getOffset()) + '\t';
	}
	
}
