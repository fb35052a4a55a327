/*
 * Checked exception for a syntax error, holding the message, the error's document Position and a
 * marker type that starts as the workbench error annotation type and can be replaced.
 */
package de.quaritor.puppeted.modell;

import org.eclipse.jface.text.Position;

public class PuppetSyntaxException extends Exception {

	private static final long serialVersionUID = -5810917671882228224L;
	private Position fPosition;
	private String fType;
	
	public PuppetSyntaxException( String message, Position position ) {
		super( message );
		fPosition = position;
		fType = "org.eclipse.ui.workbench.texteditor.error"; 
	}

	public Position getPosition() {
		return fPosition;
	}
	
	/**
	 * Changes the stored Position object itself, so anyone holding it sees the shift; offset 5
	 * with correction 100 becomes 105.
	 */
	public void correctPositionOffset(int correction) {
		fPosition.setOffset( fPosition.getOffset() + correction );
	}
	
	public String getType() {
		return fType;
	}
	
	public void setType(String type) {
		fType = type;
	}
	
}
