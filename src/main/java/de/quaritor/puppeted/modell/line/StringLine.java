/*
 * Handles a line whose first token is either a quoted string or scanned as a command, with the
 * rest split into list tokens. preScann strips trailing line delimiters and splits the remainder.
 * postScann highlights the first token and, after '>>', a slash command from ALLOWED.
 * checkLineSyntax validates that command and any fixed word it requires, using the same ALLOWED
 * matching as postScann, so a change to the matching must be made in both places. getLineProposals
 * and getHoverInfoText offer the ALLOWED commands with their help texts.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Line with a string only (including a result)
 */

public class StringLine extends CommandLine
{
    public StringLine(String line)
    {
        super(line);
    }

    /**
     * Slash commands accepted after '>>'. Text after a space is a fixed parameter word, so
     * '/puppet' is valid only when followed by start or stop.
     */
    static final String[] ALLOWED=new String[]{"/puppet start", "/puppet stop", "/puppetdef", 
            "/who", "/room", "/tell", "/mtell", "/reset", "/name", "/hook", "/channel", "/gtell", "/ctell",
            "/leave", "/game", "/blacklist", "/inhabitants", "/cityinfo", "/mutectell", "/emotion",
            "/language", "/msg", "/ghook", "/shout"};
    
    protected void preScann()
    {
        // Walks backwards over trailing CR and LF, tagging each as one-character whitespace; for
        // "a\r\n" two delimiters are counted and the main token covers offset 0 with length 1.
        int last=text.length();
        int countLineDelimiters=0;
        while(--last>=0)
        {
            char act=text.charAt(last);
            if(act=='\r'||act=='\n')
            {
                regTokens[last]=TOKEN_WHITESPACE;
                regTokensLength[last]=1;
                countLineDelimiters++;
            }
            else break;
        }

        PuppetToken mainToken=new PuppetToken(0, text.length()-countLineDelimiters, PuppetToken.QUOTE_NONE, text);

        // Split the line without its line delimiters into list tokens
        fLangTokens=PuppetCode.getListTokens(mainToken, true);
    }

    protected void postScann()
    {
        // Only first token must be defined, remainder should be undefined or command
        // For the commands, certain subcommands are allowed for certain places
        
        PuppetToken token=firstToken();
        // A quoted first token is rebuilt with QUOTE_BOTH so its quotes are tagged, and the whole
        // string is highlighted as the command.
        if(token.getTokenText().startsWith("\""))
        {
            token=new PuppetToken(token.getOffset(), token.getLength(), PuppetToken.QUOTE_BOTH, text);
            setQuoteTokens(token);
            setRegToken(token, TOKEN_COMMAND);
        }
        else super.postScann();
        
        if(hasMoreTokens()&&token.equals(">>"))
        {
            // Check the next token for a command
            PuppetToken secondToken=peekNextToken();
            if(secondToken.getTokenText().startsWith("/"))
            {
                String dummy=secondToken.getTokenText();
                // With a bracket the command is the text before '['; otherwise it is the token
                // plus a space, so it matches only a complete first word of an ALLOWED entry. With
                // a bracket any prefix matches: "/te[x]" gives "/te", which matches "/tell ".
                int bracketAt=dummy.indexOf('[');
                String command;
                if(bracketAt>-1) command=dummy.substring(0, bracketAt);
                else command=dummy.concat(" ");
                
                for(int i=0;i<ALLOWED.length;i++)
                {
                    dummy=ALLOWED[i].concat(" ");
                    if(dummy.startsWith(command))
                    {
                        // Command seems to be valid, more check down in syntax check
                        if(bracketAt>-1)
                        {   
                            // The token is tagged undefined first, then only the part before '['
                            // is retagged as command from the token's offset.
                            setNextAs(TOKEN_UNDEFINED);
                            regTokens[secondToken.getTokenOffset()]=TOKEN_COMMAND;
                            regTokensLength[secondToken.getTokenOffset()]=command.length();
                        }
                        else setNextAs(TOKEN_COMMAND);
                        break;
                    }
                }                
            }            
            // A matched command was already consumed by setNextAs and left a tag at its offset;
            // only an unmatched token is consumed and tagged undefined here.
            if(regTokens[secondToken.getTokenOffset()]==null) // Only if not tagged as command
            {
                setNextAs(TOKEN_UNDEFINED);
            }
        }
        else
        {
            setNextAs(TOKEN_UNDEFINED);
        }            
        
        // After a quoted string the remaining tokens keep their tags; otherwise every remaining
        // token is tagged undefined.
        if(token.getTokenText().startsWith("\"")) return; // String only has been checked already
        
        while(hasMoreTokens())
        {
            setNextAs(TOKEN_UNDEFINED);
        }        
    }
    
    public void checkLineSyntax() throws PuppetSyntaxException
    {
        PuppetToken token=firstToken();
        // A quoted first token means the rest of the line goes to checkLineEnd instead of
        // token-by-token checks.
        boolean onlyOne=token.getTokenText().startsWith("\"");
        
        if(hasMoreTokens())
        {
            PuppetToken secondToken=nextToken();
            checkSyntaxAktToken(false);
            
            if(token.equals(">>")&&secondToken.getTokenText().startsWith("/"))
            {
                ArrayList parameter=new ArrayList();
                boolean foundCmd=false;
                String dummy=secondToken.getTokenText();
                int bracketAt=dummy.indexOf('[');
                String command;
                if(bracketAt>-1) command=dummy.substring(0, bracketAt);
                else command=dummy.concat(" ");
                // Each matching entry sets foundCmd. With a bracket no parameters are gathered;
                // otherwise each match adds the word after its space ('/puppet' collects start and
                // stop). A match with no space clears the list and stops, since that command takes
                // no fixed word.
                for(int i=0;i<ALLOWED.length;i++)
                {
                    dummy=ALLOWED[i].concat(" ");
                    if(dummy.startsWith(command))
                    {
                        foundCmd=true;
                        if(bracketAt!=-1) continue; // No more parameter analyze
                        // No parameter for preset, so find out which one is allowed by the syntax
                        int parameterAt=ALLOWED[i].indexOf(' ');
                        if(parameterAt>-1) parameter.add(ALLOWED[i].substring(parameterAt+1));
                        else
                        {
                            parameter.clear(); // No parameter also means no further check
                            break;
                        }
                    }                    
                }
                
                // A slash command matching no ALLOWED entry is reported as UNKNOWN_COMMAND over
                // the whole token.
                if(!foundCmd)
                    Modell.makeException(ErrorMessages.UNKNOWN_COMMAND, secondToken.getTokenText(), secondToken.getTokenOffset(), secondToken.getTokenLength());
                
                // Unquoted lines with collected parameter words need another token; without one,
                // UNEXPECTED_EOL is reported at the command token's last character.
                if(!onlyOne&&parameter.size()>0)
                {
                    if(hasMoreTokens())
                    {
                        checkSyntaxNextToken(false); // Must not be a token in line
                        PuppetToken lastToken=aktToken();

                        // Check all given parameter with the value found, either correct or of format [...] ok    
                        boolean foundParameter=false;
                        // Compares the rest of the line, character by character, with each allowed
                        // word. It matches if the whole word is followed by line end or
                        // whitespace, or if '[' comes first: "stop" and "st[x]" pass, "stopx" and
                        // "sx" do not.
                        String parameterStr=text.substring(lastToken.getOffset());
                        Iterator it=parameter.iterator();
                        while(it.hasNext())
                        {
                            dummy=(String) it.next();
                            for(int i=0;i<=dummy.length();i++)
                            {                                
                                if(i==dummy.length())
                                {
                                    // Ok, either end there or whitespace there
                                    if(i>=parameterStr.length()||Character.isWhitespace(parameterStr.charAt(i)))
                                        foundParameter=true;
                                    break;
                                }
                                
                                if(i<parameterStr.length()&&parameterStr.charAt(i)=='[')
                                {
                                    foundParameter=true;
                                    break;// Known parameter seems to match (has to contain [...] illegal chars will produce lexer/scanner errors
                                }
                                
                                // No length comparison, because parameterStr can also be longer than i
                                // if the known parameter abbreviates a keyword                                
                                if(i!=parameterStr.length()&&parameterStr.charAt(i)==dummy.charAt(i)) continue;
                                break;
                            }
                            if(foundParameter) break;
                        }
                        if(!foundParameter)
                            Modell.makeException(ErrorMessages.ILLEGAL_ARGUMENT, lastToken.getTokenOffset(), lastToken.getTokenLength());                                  
                    }
                    else Modell.makeException(ErrorMessages.UNEXPECTED_EOL, 
                            secondToken.getTokenOffset()+secondToken.getTokenLength()-1, 1);
                }            
            }
        }
        
        // Unquoted lines have every remaining token checked individually.
        if(!onlyOne)
        {
            while(hasMoreTokens())
            {
                checkSyntaxNextToken(false); // All other tokens must be not in line!
            }            
        }
        else checkLineEnd(); // All rest is a comment
    }    

    /**
     * Own proposals apply only after '>>', for the command at index 1 or at index 2 when the
     * command is '/puppet'; all other cases use the inherited proposals.
     */
    protected List getLineProposals(int offset, byte pretokenType, ArrayList proposals, String prefix, int index, Modell mod)
    {
        // Command >> first ...
        if(!getCommandToken().equals(">>")||!(index==1||(index==2&&getTokenNo(1).equals("/puppet"))))
            return super.getLineProposals(offset, pretokenType, proposals, prefix, index, mod);
        
        // At index 2 the prefix runs from the start of '/puppet' to the cursor, so an entry such
        // as '/puppet start' replaces both words.
        if(index==2) prefix=text.substring(getTokenNo(1).getTokenOffset(), offset);
        
        boolean checkPrefix=(prefix.length()>0);
        int replaceOffset=getDocumentOffset()+offset-prefix.length();
        int replaceLength=prefix.length();
        
        // A sorted copy lists proposals alphabetically and leaves ALLOWED in its own order; prefix
        // matching here is case-sensitive.
        List compare=new ArrayList(Arrays.asList(ALLOWED));
        Collections.sort(compare);
        Image img=PuppetEdCompletitionProcessor.IMG_COMMAND;
        
        for(int i=0;i<compare.size();i++)
        {
            String replaceStr=(String) compare.get(i);
            // Help keys replace spaces with underscores, e.g. 'Syntax.BSWcommand./puppet_start'.
            String info="Syntax.BSWcommand." + replaceStr.replace(' ', '_');
            
            if(checkPrefix)
            {
                if(replaceStr.startsWith(prefix))
                {
                    proposals.add(new CompletionProposal(replaceStr, replaceOffset, replaceLength, 
                            replaceStr.length(),img, replaceStr, null, PuppetCode.getInfo(info)));
                }
            }
            else
            {
                proposals.add(new CompletionProposal(replaceStr, replaceOffset, replaceLength, 
                        replaceStr.length(),img, replaceStr, null, PuppetCode.getInfo(info)));
            }
        }        
        return(proposals);
    }
    
    public String getHoverInfoText(int offset, Modell mod)
    {
        String info=super.getHoverInfoText(offset, mod);
        if(info==null)
        {
            // Used only when the inherited hover gives nothing: the offset is made line-relative,
            // and help is shown when the cursor is on the second token.
            offset-=getDocumentOffset();
            if(fLangTokens.length>1&&fLangTokens[1].includes(offset))
            {
                return PuppetCode.getInfo("Syntax.BSWcommand." + fLangTokens[1].getTokenText());
            }
            else return null;
        }
        else return info;
    }
}
