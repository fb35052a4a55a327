/*
 * A CASE line that inherits all scanning, checking, completion and indentation unchanged.
 */
package de.quaritor.puppeted.modell.line.commands;

public class CASEALL extends CASE {
	public CASEALL(String line) {
		super(line);
	}
}
