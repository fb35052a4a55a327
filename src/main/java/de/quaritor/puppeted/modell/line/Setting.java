/*
 * Scans, highlights, syntax-checks and completes a setting line: either an '@' token followed by
 * an action name, or a keyword from PuppetCode.settingTab followed by a value. postScann tags the
 * first token as a command, then either stores the next token as the action name or hands the
 * keyword to scannSecondToken to highlight a known value. checkLineSyntax maps each keyword to the
 * same value sets and reports anything else. getLineProposals offers those values as completions.
 * callsAction and getActionName report the name stored by postScann, so they depend on it having
 * run.
 */
package de.quaritor.puppeted.modell.line;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.modell.Modell;
import de.quaritor.puppeted.modell.PuppetCode;
import de.quaritor.puppeted.modell.PuppetSyntaxException;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetActionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Class for the SETTINGs :-(
 */
public class Setting extends AbstractLine implements IPuppetActionProvider 
{
    /**
     * Set in postScann from the token after an '@' command; stays null for other settings or when
     * nothing follows the '@' token.
     */
    private String fActionName;
    
    /**
     * Debug categories that may be combined into a list after DEBUG:; completion drops those
     * already present in the list.
     */
    private static final String[] debugList=new String[]{"ACTION", "EVENT", "VARIABLES", "SINGLESTEP", "LOCAL", "SCOPE"};
    /**
     * Stand-alone DEBUG: values; completion offers them only for the first list element and
     * nothing once one of them is complete.
     */
    private static final String[] debugSingle=new String[]{"ON", "OFF", "ALL", "NONE"};
    
    public Setting(String line) 
    {
        super(line);        
    }

    protected void postScann()
    {
        PuppetToken token=firstToken();

        // A first token that is neither '@'-prefixed nor a known setting keyword gets no
        // highlighting here.
        if(token.getTokenText().charAt(0)=='@')
        {
            setRegToken(token, TOKEN_COMMAND);
            if(hasMoreTokens())
            {
                setRegToken(nextToken(), TOKEN_ACTION);
                fActionName=aktToken().getTokenText();
            }
        }
        else if(isInList(token, PuppetCode.settingTab))
        {
            setRegToken(token, TOKEN_COMMAND);
            scannSecondToken(token.getTokenText());            
        }
    }
    
    /**
     * First token recognized and set as a command, highlight the second token if present
     * @param firstTokenText
     */
    protected void scannSecondToken(String firstTokenText)
    {
        // A keyword without a value leaves nothing to highlight; checkLineSyntax reports the
        // missing value.
        if(!hasMoreTokens()) return;
        PuppetToken token=nextToken();
        
        // These six settings take YES or NO; any other value stays untagged here and is rejected
        // by checkLineSyntax.
        if(firstTokenText.equals("OWN:")||firstTokenText.equals("NEWOWNER:")
                ||firstTokenText.equals("CITYCHAT:")
        
                ||firstTokenText.equals("CASESENSITIV:")||firstTokenText.equals("ZEROINTVARS:")
                ||firstTokenText.equals("TWINDOW:"))
        {
            if(token.equals("YES")||token.equals("NO"))
            {
                setRegToken(token, TOKEN_KEYWORD);
            }
        }
        else if(firstTokenText.equals("OVERFLOW:"))
        {
            if(token.equals("ERROR")||token.equals("HARAKIRI")||token.equals("IGNORE"))
            {
                setRegToken(token, TOKEN_KEYWORD);
            }
        }
        else if(firstTokenText.equals("DEBUG:"))
        {
            // A single value is tagged directly; anything else is treated as a list whose elements
            // are highlighted where they appear in debugList.
            if(token.equals("ON")||token.equals("OFF")||token.equals("ALL")||token.equals("NONE"))
            {
                setRegToken(token, TOKEN_KEYWORD);
            }
            else
            {
                highlightKeywordList(token, debugList, false);
            }            
        }
    }
    
    /**
     * True only after postScann found a token following an '@' command.
     */
    public boolean callsAction()
    {
        if(fActionName!=null) return(true);
        return(false);
    }
    
    public String getActionName()
    {
        return(fActionName);
    }
    
    /**
     * Setting lines report no action offset and return -1 in every case.
     */
    public int getActionOffset()
    {
        return(-1);        
    }
    
    public boolean providesAction()
    {
        return(false);
    }
    
    public boolean isAllowedInLevel(int level) 
    {
        // Allowed for level 1 (main block)
        if(level==1) return(true);
        return(false);
    }
    
    public void checkLineSyntax() throws PuppetSyntaxException
    {
        checkLineTokenSyntax();
        
        PuppetToken firstToken=firstToken();
        
        // Every setting needs a value, so a lone keyword fails here before any value check.
        assureMoreTokens();
        PuppetToken token=nextToken();

        // After '@' the value is an action name, checked only for illegal name characters.
        if(firstToken.getTokenText().charAt(0)=='@')
        {
            PuppetCode.checkIllegaNameCharsNonVarLine(token);
        }
        else if(firstToken.equals("OWN:")||firstToken.equals("NEWOWNER:")
                ||firstToken.equals("CITYCHAT:")

                ||firstToken.equals("CASESENSITIV:")||firstToken.equals("ZEROINTVARS:")
                ||firstToken.equals("TWINDOW:"))
        {
            if(!(token.equals("YES")||token.equals("NO")))
                Modell.makeException(ErrorMessages.ILLEGAL_ARGUMENT, token.getTokenOffset(), token.getTokenLength());
        }
        else if(firstToken.equals("OVERFLOW:"))
        {
            if(!(token.equals("ERROR")||token.equals("HARAKIRI")||token.equals("IGNORE")))
                Modell.makeException(ErrorMessages.ILLEGAL_ARGUMENT, token.getTokenOffset(), token.getTokenLength());            
        }
        else if(firstToken.equals("DEBUG:"))
        {
            // Any value other than ON, OFF, ALL or NONE must be a list built from debugList
            // entries.
            if(!isInList(token, debugSingle))
                checkSyntaxDefinedList(token, debugList, false);
        }
        
        // Runs for every setting, including first tokens that match none of the branches above.
        checkLineEnd();        
    }  
    
    protected List getLineProposals(int offset, byte preState, ArrayList proposals, String prefix, int index, Modell mod)
    {        
        if(index==0) return super.getLineProposals(offset, preState, proposals, prefix, index, mod);
        
        if(index==1)
        {
            // Possible are: ON/OFF for different stuff
            
            HashMap possibleProposals=new HashMap();
            
            // Action setting, so possible are all action names
            PuppetToken firstToken=firstToken();
            
            // For an '@' setting the value is an action name, so the model supplies the proposals
            // and the value tables below are skipped.
            if(firstToken.startsWith('@'))
            {
                return mod.getActionProposals(proposals, getDocumentOffset(), offset, prefix);
            }
            
            // Single settings are all of the KEYWORD category, always starting with a letter
            prefix=prefix.toUpperCase();
            Image img=PuppetEdCompletitionProcessor.IMG_KEYWORD;
            boolean checkPrefix=(prefix.length()>0);
            // Offsets are line-relative and converted to document offsets: for a line starting at
            // 100, cursor at 10 and prefix "y", one character is replaced at 109. The prefix was
            // upper-cased so lower-case typing still matches the values.
            int replaceOffset=getDocumentOffset()+offset-prefix.length();
            int replaceLength=prefix.length();
            
            if(firstToken.equals("OWN:")||firstToken.equals("NEWOWNER:")
                    ||firstToken.equals("CITYCHAT:")
            
                    ||firstToken.equals("CASESENSITIV:")||firstToken.equals("ZEROINTVARS:")
                    ||firstToken.equals("TWINDOW:"))
            {
                // A null map value means the proposal replaces only the typed prefix; a token
                // value means it replaces from that list element's start.
                possibleProposals.put("YES", null);
                possibleProposals.put("NO", null);
            }
            else if(firstToken.equals("OVERFLOW:"))
            {
                possibleProposals.put("ERROR", null);
                possibleProposals.put("HARAKIRI", null);
                possibleProposals.put("IGNORE", null);                
            }
            else if(firstToken.equals("DEBUG:"))
            {
                // Without a second language token no DEBUG: values are proposed.
                if(fLangTokens.length>1)
                {
                    PuppetToken[] lt=PuppetCode.getListTokens(fLangTokens[1], true);
                    if(lt.length>0)
                    {
                        // Once the cursor is past a first element that is a single value, nothing
                        // more may follow, so no proposals are returned.
                        if(offset>lt[0].getTokenOffset()+lt[0].getTokenLength()&&
                                Arrays.asList(debugSingle).contains(lt[0].getTokenText()))
                        {
                            return null;
                        }
                        
                        // Finds the first element whose end is at or after the cursor: with
                        // elements at 0-6 and 7-12 and the cursor at 9, before ends as 1; past
                        // every element it equals lt.length.
                        int before=-1;
                        while(++before<lt.length&&offset>lt[before].offset+lt[before].length);
                        
                        ArrayList debug=new ArrayList();
                        // Single values are offered only while the cursor is within or before the
                        // first element.
                        if(before==0&&lt[0].getTokenOffset()+lt[0].getTokenLength()>=offset)
                            debug.addAll(Arrays.asList(debugSingle));
                        debug.addAll(Arrays.asList(debugList));
                        // Drops categories already in the list, except the element the cursor is
                        // inside, so a partly typed word can still be completed.
                        for(int i=0;i<lt.length;i++)
                            if(!(i==before&&lt[i].getTokenOffset()<offset)) debug.remove(lt[i].getTokenText());
                        
                        PuppetToken newToken;
                        // Inside an element, proposals replace it from its start; otherwise a
                        // zero-length token at the cursor makes the word an insertion.
                        if(before<lt.length&&lt[before].getTokenOffset()<offset)
                            newToken=lt[before];
                        else
                            newToken=new PuppetToken(offset, 0, PuppetToken.QUOTE_NONE, text);
                        
                        Iterator it=debug.iterator();
                        while(it.hasNext())
                            possibleProposals.put(it.next(), newToken);                        
                    }
                    else
                    {    
                        // An empty list gets every single value and category, matched against the
                        // normal prefix.
                        for(int i=0;i<debugSingle.length;i++)
                            possibleProposals.put(debugSingle[i], null);
                        for(int i=0;i<debugList.length;i++)
                            possibleProposals.put(debugList[i], null);
                    }
                }                
            }
            
            Iterator it=possibleProposals.keySet().iterator();
            while(it.hasNext())
            {
                String key=(String) it.next();
                PuppetToken token=(PuppetToken) possibleProposals.get(key);
                if(token==null)
                {
                    if(checkPrefix)
                    {
                        if(key.startsWith(prefix))
                            proposals.add(new CompletionProposal(key, replaceOffset, replaceLength, key.length(),img, key, null, null));
                    }
                    else
                        proposals.add(new CompletionProposal(key, replaceOffset, replaceLength, key.length(),img, key, null, null));
                }
                else
                {
                    // For a list element the prefix becomes the text from the element's start to
                    // the cursor, upper-cased, and replacement starts at the element's document
                    // offset.
                    int subReplaceOffset=this.getDocumentOffset()+token.getTokenOffset();
                    prefix=text.substring(token.getTokenOffset(), offset).toUpperCase();
                    replaceLength=prefix.length();
                    checkPrefix=(replaceLength>0);
                    if(checkPrefix)
                    {
                        if(key.startsWith(prefix))
                            proposals.add(new CompletionProposal(key, subReplaceOffset, replaceLength, key.length(),img, key, null, null));
                    }
                    else
                        proposals.add(new CompletionProposal(key, subReplaceOffset, replaceLength, key.length(),img, key, null, null));
                }
            }
            return(proposals);            
        }
        // Positions after the value get no proposals added.
        return proposals;
    }
}
