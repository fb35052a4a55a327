package de.quaritor.puppeted.modell.line;

/**
 * Line with a structure command only
 */

public class StructCommandLine extends CommandLine
{
    public StructCommandLine(String line)
    {
        super(line);
    }
    
    protected void postScann()
    {
        // Only the first token is tagged; any further tokens are left untagged.
        setRegToken(firstToken(), TOKEN_STRUCTCOMMAND);
    }
}
