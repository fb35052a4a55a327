/*
 * Models a WHEN line that can call an action: the action name is supplied from outside through
 * setActionName and read back through getActionName and callsAction, while providesAction returns
 * false. After a DO token registered as a command, completion offers the program's actions, and
 * every other position falls back to WhenIgnoreAllLine.
 */
package de.quaritor.puppeted.modell.line.commands;

import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.WhenIgnoreAllLine;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetActionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * WHEN
 *
 */
public class WHEN extends WhenIgnoreAllLine implements IPuppetActionProvider {
	
	/**
	 * Null until setActionName passes a name, and callsAction tests only this field.
	 */
	private String fActionName;
	/**
	 * Set to -1 in the constructor and not assigned anywhere else in this class, so
	 * getActionOffset yields -1.
	 */
	private int fActionOffset;
	
	public WHEN(String theLine) {
		super(theLine);
		fActionOffset = -1;
	}

	public void setActionName(String aktActionName) {
		fActionName = aktActionName;
	}

	public boolean callsAction() {
		if (fActionName != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getActionName() {
		return fActionName;
	}

	public int getActionOffset() {
		return fActionOffset;
	}

	public boolean providesAction() {
		return false;
	}
	
	/**
	 * after DO, propose ACTIONs as they are already programmed (called)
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
		// tokenPos above 2 keeps the previous index at 2 or more. Both the DO text and its
		// registered type are tested, so a DO that was not scanned as a command gets no action
		// proposals. Example: "WHEN x DO |" at token 3.
		if (tokenPos > 2) {
			PuppetToken possibleDo = getTokenNo(tokenPos - 1);
			if (possibleDo.equals("DO") &&
					regTokens[possibleDo.getTokenOffset()].equals(TOKEN_COMMAND)) {
				// the token before is the DO command
				return programm.getActionProposals(alreadyProposed, 
													getDocumentOffset(), 
													documentOffset, 
													proposePrefix);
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
