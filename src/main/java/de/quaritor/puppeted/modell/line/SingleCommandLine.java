/*
 * Handles a line holding only a command: the syntax check runs the inherited token check and then
 * requires the line to end.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.modell.PuppetSyntaxException;

/**
 * Line with only a single command
 */

public class SingleCommandLine extends CommandLine
{
    public SingleCommandLine(String line)
    {
        super(line);
    }

    public void checkLineSyntax() throws PuppetSyntaxException
    {
        super.checkLineTokenSyntax();
        checkLineEnd();
    }
}
