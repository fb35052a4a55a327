package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.modell.PuppetSyntaxException;

/**
 *
 * Zeile ohne erkannten Befehl. Kommentare der Form "# @GLOBAL_VARIABLE name:..." und "# @ACTION name:..."
 * werden in Kommentarzeichen, Beschreibung und Namen zerlegt.
 *
 */
public class Line extends AbstractLine {

	public Line(String text) {
		super(text);
	}

	protected void postScann() {
		if (text.trim().matches("^# @GLOBAL_VARIABLE .+?:.+?$")) {
			int start=text.indexOf('#');
			// The split runs only while the '#' cell still holds TOKEN_COMMENT, so a line that has
			// already been processed is not split twice.
			if (TOKEN_COMMENT.equals(regTokens[start])) { // Is !preProcessed
				int end=text.indexOf(':', start+19)+1;
				regTokensLength[start]=2;
				regTokens[start+2]=TOKEN_DESCRIPTION;
				regTokensLength[start+2]=16;
				regTokens[start+19]=TOKEN_GLOBALVARIABLE;
				regTokensLength[start+19]=end-start-20;
			}
		} else if (text.trim().matches("^# @ACTION .+?:.+?$")) {
			int start=text.indexOf('#');
			if (TOKEN_COMMENT.equals(regTokens[start])) { // Is !preProcessed
				// Example "# @ACTION run: x": '#' at 0, "@ACTION" at 2 with length 7, name at 10.
				// The ':' is at 13, so end is 14 and the length is 14-0-11=3 ("run", without ':').
				int end=text.indexOf(':', start+10)+1;
				regTokensLength[start]=2;
				regTokens[start+2]=TOKEN_DESCRIPTION;
				regTokensLength[start+2]=7;
				regTokens[start+10]=TOKEN_ACTION;
				regTokensLength[start+10]=end-start-11;
			}
		}
	}
	
	/**
	 * (Kein Javadoc)
	 * @throws PuppetSyntaxException 
	 * @see de.quaritor.puppeted.modell.line.AbstractLine#checkLineSyntax()
	 */
	public void checkLineSyntax() throws PuppetSyntaxException {
	}
}
