/*
 * Keeps a line-by-line parse cache of a JFace document for a Puppet-code editor and rebuilds a
 * tree of blocks from it on demand. As a document listener it shifts and nulls cached entries
 * around each edit, and getLine reparses nulled lines lazily through PuppetCode.getLine. update
 * runs the rebuild in a fixed order: blocks, error annotations, folding regions and variable
 * styling, then queued indentation corrections. Selection highlighting, completion proposals,
 * hover text and the comment-based info lookups all read the cached lines and the block tree.
 * Static helpers fill $0..$2 placeholders in messages and build PuppetSyntaxException objects.
 */
package de.quaritor.puppeted.modell;

import de.quaritor.puppeted.editor.PuppetEdCompletitionProcessor;
import de.quaritor.puppeted.editor.PuppetEditor;
import de.quaritor.puppeted.modell.line.AbstractLine;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.Line;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.SecondTokenIsVarLine;
import de.quaritor.puppeted.modell.line.Setting;
import de.quaritor.puppeted.modell.line.commands.ACTION;
import de.quaritor.puppeted.modell.line.commands.BEGIN;
import de.quaritor.puppeted.modell.line.commands.CASE;
import de.quaritor.puppeted.modell.line.commands.END;
import de.quaritor.puppeted.modell.line.commands.LOCAL;
import de.quaritor.puppeted.modell.line.commands.PUPPETEND;
import de.quaritor.puppeted.modell.line.commands.SET;
import de.quaritor.puppeted.modell.line.commands.UNSET;
import de.quaritor.puppeted.modell.line.interfaces.IPuppetActionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * The model is itself the root Block: updateBlocks fills its inherited children list, and its
 * position spans the whole document.
 */
public class Modell extends Block implements IDocumentListener{

  private IDocument fDocument;
  /**
   * Holds one AbstractLine per document line, indexed by line number. A null entry marks a line
   * that getLine must reparse before use.
   */
  private Vector fLines;
  private PuppetEditor fEditor;
  /**
   * Used only to count the line delimiters in inserted text.
   */
  private DefaultLineTracker fTracker;
  /**
   * Stays true until update runs with a non-null viewer. While it is true, updateFoldingRegions
   * collapses the code-free regions.
   */
  private boolean firstCall = true;
  /**
   * Cleared by every document edit and set again at the end of update. While it is false,
   * selection highlighting is deferred and getProposals rebuilds blocks itself.
   */
  private boolean modellUpdated = false;
  /**
   * Line numbers whose edited text starts with a block keyword, queued for correctIndentation at
   * the next update.
   */
  private ArrayList fIndentationcheck = new ArrayList();
  /**
   * Static and shared by all instances. It is filled once, and updateVariables copies it on each
   * run so these names always count as defined.
   */
  static private LinkedHashMap defaultVars;
  /**
   * The most recent selection event that arrived while the model was stale; update replays it.
   */
  private SelectionChangedEvent rememberSelection;
  /**
   * Cleared at each rebuild of the blocks.
   */
  protected HashMap knownActions;
  
  /**
   * Passes the document length to the Block constructor, then registers as a listener and parses
   * every line at once through Initialize.
   */
  public Modell(PuppetEditor editor, IDocument document){
    super(document.getLength());
    fEditor = editor;
    fDocument = document;
    fTracker = new DefaultLineTracker();
    knownActions = new HashMap();
    Initialize();
    if (defaultVars == null)
      initDefaultVars();
  }
  
  /**
   * Insertion order is kept by LinkedHashMap, so these names come first in each variables map
   * built from it.
   */
  private void initDefaultVars(){
    defaultVars = new LinkedHashMap();
    defaultVars.put("__MAXSAVE",Boolean.TRUE );
    defaultVars.put("__MAXPUBLIC",Boolean.TRUE );
  }
  
  /**
   * getLineLength includes the line delimiter, so summing lengths gives each next line's start.
   * For example, lines "A\n" and "B" are read at offsets 0 and 2. If a BadLocationException
   * occurs, the stack trace is printed and parsing stops at that line.
   */
  private void Initialize(){
    fDocument.addDocumentListener(this);
    int lines = fDocument.getNumberOfLines();
    fLines = new Vector(lines);
    int offset = 0;
    int length;
    String text;
    try {
      for (int i=0; i<lines; i++){
        length = fDocument.getLineLength(i);
        text = fDocument.get(offset, length);
        fLines.insertElementAt(PuppetCode.getLine(text), i);
        offset += length;
      }
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs before the document applies the edit, so all line numbers here refer to the old text.
   * lineStart holds the edit start, deleteToLine holds the end of the replaced range, and lineEnd
   * is the last line the new text will occupy.
   */
  public void documentAboutToBeChanged(DocumentEvent event) {
    modellUpdated = false;
    try {
      int lineStart = fDocument.getLineOfOffset(event.fOffset);
      int deleteToLine = fDocument.getLineOfOffset(event.fOffset + event.fLength);
      int lineEnd = lineStart + fTracker.computeNumberOfLines(event.fText == null ? "" : event.fText);
      
      // For an edit within one line, the text before the cursor plus the typed text must consist
      // entirely of optional whitespace and one keyword, since matches() tests the whole string.
      // Typing "D" after "  EN" matches, but "  END X" does not.
      if (lineStart == lineEnd){
        IRegion reg = fDocument.getLineInformation(lineStart);
        String s = fDocument.get(reg.getOffset(), event.fOffset - reg.getOffset());
        s += event.fText;
        if (s.matches("^\\s*(BEGIN|END|CASE|CASEALL)"))
          fIndentationcheck.add(new Integer(lineStart));
      }
      
      for (; lineEnd > deleteToLine; deleteToLine++)
        fLines.insertElementAt(null, lineStart);
      
      for (; lineEnd < deleteToLine; deleteToLine--)
        fLines.remove(lineStart);
      
      // Every line touched by the edit is nulled so that getLine reparses it from the new text.
      for (int i=lineStart; i<=lineEnd; i++)
        fLines.set(i, null);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }

  /**
   * Parsing is deferred to getLine. The touched lines are nulled once more, since a listener may
   * have read them while the edit was pending, as the projection does when it unfolds a region.
   */
  public void documentChanged(DocumentEvent event) {
    try {
      int lineStart = fDocument.getLineOfOffset(event.fOffset);
      // The edit starts at the same offset as before, so lineStart names the same line, and
      // lineEnd now counts against the edited text.
      int lineEnd = lineStart + fTracker.computeNumberOfLines(event.fText == null ? "" : event.fText);
      for (int i=lineStart; i<=lineEnd; i++)
        fLines.set(i, null);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The line index must lie within fLines. If the document read fails, the entry stays null and
   * null is returned.
   */
  public AbstractLine getLine(int line){
    if (fLines.get(line)==null){
      int offset;
      int length;
      String text;
      try {        
        offset = fDocument.getLineOffset(line);
        length = fDocument.getLineLength(line);
        text = fDocument.get(offset, length);
        fLines.set(line, PuppetCode.getLine(text));
      } catch (BadLocationException e) {
        e.printStackTrace();
      }
    }
    return (AbstractLine)fLines.get(line);
  }
  
  /**
   * Collects the problems of every PUPPET child, keyed by Position, and compares them with the
   * existing error and warning annotations. An annotation is kept when a new problem at an equal
   * position has the same message, so unchanged markers are not redrawn. All other old markers are
   * removed, and the remaining problems are added with their exception's type in one
   * replaceAnnotations call.
   */
  protected void updateErrors(ISourceViewer sv){
    AnnotationModel annoModell = (AnnotationModel)sv.getAnnotationModel();
    if (annoModell == null)
      return;
    HashMap newAnnotations = new HashMap();
    Block block;
    for (int i=0; i<children.size(); i++){
      block = (Block)children.get(i);
      if (block.type == Block.PUPPET)
        block.getProblems(newAnnotations);
    }
    
    Vector annotationsToRemove = new Vector();
    HashMap annotationsToAdd = new HashMap();
    
    Iterator it = annoModell.getAnnotationIterator();
    while (it.hasNext()){
      Object obj = it.next();
      if (obj instanceof Annotation){
        Annotation anno = (Annotation)obj;
        if (anno.getType().equals("org.eclipse.ui.workbench.texteditor.error") || anno.getType().equals("org.eclipse.ui.workbench.texteditor.warning")){
          Position pos = annoModell.getPosition(anno);
          // Positions compare by offset and length, so a problem matches an existing marker only
          // at exactly the same range.
          if (newAnnotations.containsKey(pos) && ((PuppetSyntaxException)newAnnotations.get(pos)).getMessage().equals(anno.getText())){
            newAnnotations.remove(pos);
          }else{
            annotationsToRemove.add(anno);
          }
        }
      }
    }
    
    it = newAnnotations.keySet().iterator();
    while(it.hasNext()){
      Position pos = (Position)it.next();
      PuppetSyntaxException e = (PuppetSyntaxException)newAnnotations.get(pos);
      annotationsToAdd.put(new Annotation(e.getType(), false, e.getMessage()), pos);
    }
    
    annoModell.replaceAnnotations((Annotation[])annotationsToRemove.toArray(new Annotation[annotationsToRemove.size()]), annotationsToAdd);
  }
  
  /**
   * Blocks must be rebuilt first, because errors, folding and variables all read the new children.
   */
  public void update(ISourceViewer viewer){
    if (!modellUpdated){
      updateBlocks();
      updateErrors(viewer);
      updateFoldingRegions();
      updateVariables(viewer);
      // firstCall is cleared only when a viewer is present, so a call without one leaves the
      // initial collapse of code-free regions pending.
      if (firstCall && viewer != null)
        firstCall = false;
      // Set before the indentation fix, whose edit marks the model stale again.
      modellUpdated = true;
      // Each queued line is corrected once and then dropped from the queue.
      Iterator it = fIndentationcheck.iterator();
      while (it.hasNext()){
        correctIndentation(((Integer)it.next()).intValue());
        it.remove();
      }
    }
    // A selection deferred by updateSelectionHighlighting is replayed, or deferred again while an
    // indentation fix has left the model stale.
    if (rememberSelection != null)
      updateSelectionHighlighting(rememberSelection);
  }
  
  /**
   * Children are built as: an optional code-free block (NO_PUPPET) before the code, the code lines
   * fed through addLine, and an optional code-free block after. An empty document leaves no
   * children.
   */
  protected void updateBlocks(){
    resetChildren();
    knownActions.clear();
    // The root position always spans the whole current document.
    position.length = fDocument.getLength();
    if (position.length == 0)
      return;
    
    // A code position of length 0 means the document contains no Puppet code.
    Position codePos = PuppetCode.getCodePosition(fDocument);
    int offset = 0;
    if (codePos.length == 0){
      // Kein Puppetcode vorhanden
      Block noCode = addChild(Block.NO_PUPPET);
      noCode.position = new Position(0, position.length);
      noCode.setCanToggle(fDocument.getNumberOfLines() > 1);  // min. 2 Zeilen
      return;
    }
    
    try {
      if (codePos.offset > 0){
        Block noCode = addChild(Block.NO_PUPPET);
        offset = codePos.offset; 
        noCode.position = new Position(0, offset); // Bis zum Codeanfang
        // The code must start on line index 2 or later for the region before it to span at least
        // two full lines.
        noCode.setCanToggle(fDocument.getLineOfOffset(codePos.offset) > 1);  // min. 2 Zeilen
      }
      
      // addLine returns the block that should receive the next line, so nested blocks open and
      // close as the lines are fed in order from the root.
      Block aktBlock = this;
      int end = codePos.offset + codePos.length;
      int lineNo = fDocument.getLineOfOffset(offset);
      AbstractLine line;
      while (offset < end){
        line = getLine(lineNo++);
        aktBlock = aktBlock.addLine(line, offset);
        // Offsets advance by whole line lengths, delimiters included. The loop stops at the first
        // line start at or past the code end. For example, with code at 10, length 15 and
        // 8-character lines, lines start at 10 and 18, and the trailing region starts at 26.
        offset += line.getLength();
      }

      if (position.length > offset){
        Block noCode = addChild(Block.NO_PUPPET);
        noCode.position = new Position(offset, position.length - offset);
        // The region after the code can be folded only if more than two lines remain from its
        // start line.
        noCode.setCanToggle(fDocument.getNumberOfLines() - fDocument.getLineOfOffset(offset) > 2); // min 3 Zeilen
      }
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Existing projection annotations whose position is still wanted are kept, and that position is
   * struck from the list. All other existing annotations are deleted, and each remaining position
   * gets a new annotation.
   */
  protected void updateFoldingRegions(){
    ProjectionAnnotationModel model = (ProjectionAnnotationModel)fEditor.getAdapter(ProjectionAnnotationModel.class);
    if (model == null)
      return;
    
    List newPositions = getNewFoldingPositions();   
    Map newFoldingRegions = new HashMap();
    List deleteAnnotations = new ArrayList();
    ProjectionAnnotation annotation;
    Object o;
    Position pos;
    Iterator it = model.getAnnotationIterator();
    while (it.hasNext()){
      o = it.next();
      if (o instanceof ProjectionAnnotation){
        annotation = (ProjectionAnnotation)o;
        pos = model.getPosition(annotation);
        if (newPositions.contains(pos))
          newPositions.remove(pos);
        else
          deleteAnnotations.add(annotation);
      }
    }
    // On later calls, or when there is at most one child (such as the single NO_PUPPET block of a
    // document without code), every new region opens expanded.
    if (!firstCall || children.size() <= 1){
      it = newPositions.iterator();
      while(it.hasNext())
        newFoldingRegions.put(new ProjectionAnnotation(), it.next());
    }else {
      // Beim ersten Aufruf werden die Bereiche ohne Code vor und nach
      // dem Code zugeklappt
      Position preCodePos = null;
      Position postCodePos = null;
      for (int i=0; i<children.size(); i++){
        // A NO_PUPPET block at index 0 lies before the code. A NO_PUPPET block at any later index
        // lies after it.
        if (((Block)children.get(i)).type == Block.NO_PUPPET){
          if (i == 0)
            preCodePos = ((Block)children.get(i)).position;
          else
            postCodePos = ((Block)children.get(i)).position;
        }
      }
      it = newPositions.iterator();
      while (it.hasNext()){
        pos = (Position)it.next();
        if (preCodePos != null && pos.equals(preCodePos))
          newFoldingRegions.put(new ProjectionAnnotation(true), pos);
        else if (postCodePos != null && pos.equals(postCodePos))
          newFoldingRegions.put(new ProjectionAnnotation(true), pos);
        else
          newFoldingRegions.put(new ProjectionAnnotation(), pos);
      }
    }
    // Deletions and additions are applied in one modifyAnnotations call.
    model.modifyAnnotations((Annotation[])deleteAnnotations.toArray(new Annotation[deleteAnnotations.size()]), newFoldingRegions, null);
  }
  
  /**
   * Starts from the default names. Every SET line anywhere in the document adds its bracket-free
   * target as defined, except names starting with SAVE or PUBLIC. Entries that are still null fail
   * the instanceof test and are skipped.
   */
  protected void updateVariables(ISourceViewer viewer){
    LinkedHashMap vars = new LinkedHashMap(defaultVars);
    Iterator it = fLines.iterator();
    AbstractLine line;
    PuppetToken token;
    while (it.hasNext()){
      line = (AbstractLine)it.next();
      if (line instanceof SET){
        if ((token = line.getTokenNo(1)) != null){
          String setVar = token.getTokenTextSimpleVars();
          if (!setVar.matches(".*?(\\[\\]).*?") && !setVar.startsWith("SAVE") && !setVar.startsWith("PUBLIC"))
            vars.put(setVar, Boolean.TRUE);
        }
      }
    }
    
    // Rekursiv alle Knoten durchforsten
    Position changedPosition = new Position(0,0);
    for (int i=0; i<children.size(); i++)
      if (((Block)children.get(i)).type == Block.PUPPET)
        ((Block)children.get(i)).updateVariables(vars, changedPosition);
    
    // Without a viewer the blocks still record variable state, but nothing is restyled.
    if (viewer == null)
      return;
    
    if (changedPosition.length > 0){
      // Wenn in einem Block Variablen als definiert oder nicht definiert
      // markiert wurden, müssen diese neu gestylt werden
      TypedRegion changedRegion = new TypedRegion(changedPosition.offset, changedPosition.length, IDocument.DEFAULT_CONTENT_TYPE);
      // 1000 is only the initial capacity for style ranges. The repairer recomputes styles for the
      // region, and the viewer applies them.
      TextPresentation tp = new TextPresentation(changedRegion, 1000);
      fEditor.getPresentationReconciler().getRepairer(IDocument.DEFAULT_CONTENT_TYPE).createPresentation(tp, changedRegion);
      viewer.changeTextPresentation(tp, true);
    }
  }

  /**
   * Placeholders are filled with String.replaceAll, so a '$' or a backslash inside a replacement
   * value is read as a group reference or escape. For example, "expects $0 or $1" with "END" and
   * "CASE" becomes "expects END or CASE".
   */
  public static String getMessage(String nachricht){
    return nachricht;
  }
  
  public static String getMessage(String nachricht, String replace0){
    nachricht = nachricht.replaceAll("\\$0", replace0);
    return nachricht;
  }
  
  public static String getMessage(String nachricht, String replace0, String replace1){
    nachricht = nachricht.replaceAll("\\$0", replace0);
    nachricht = nachricht.replaceAll("\\$1", replace1);
    return nachricht;
  }
  
  public static String getMessage(String nachricht, String replace0, String replace1, String replace2){
    nachricht = nachricht.replaceAll("\\$0", replace0);
    nachricht = nachricht.replaceAll("\\$1", replace1);
    nachricht = nachricht.replaceAll("\\$2", replace2);
    return nachricht;
  }
  
  /**
   * Always throws, so code after a call is reached only when no call is made.
   */
  public static void makeException(String nachricht, int offset, int length) throws PuppetSyntaxException {
    throw getException(nachricht, offset, length); 
  }
  
  public static void makeException(String nachricht, String replace0, int offset, int length) throws PuppetSyntaxException {
    makeException(getMessage(nachricht, replace0), offset, length);
  }
  
  public static void makeException(String nachricht, String replace0, String replace1, int offset, int length) throws PuppetSyntaxException {
    makeException(getMessage(nachricht, replace0, replace1), replace0, offset, length);
  }
  
  public static void makeException(String nachricht, String replace0, String replace1, String replace2, int offset, int length) throws PuppetSyntaxException {
    makeException(getMessage(nachricht, replace0, replace1, replace2), offset, length); 
  }

  /**
   * Messages over 80 characters are wrapped: from index 60, the first space becomes a newline, and
   * the search resumes 61 characters later. With spaces at 65 and 130, both become newlines,
   * because the search restarts at 126.
   */
  public static PuppetSyntaxException getException(String nachricht, int offset, int length) {
    if (nachricht.length() > 80){
      char[] splitt = nachricht.toCharArray();
      for (int i=60; i<splitt.length; i++){
        if (splitt[i] == ' '){
          splitt[i] = '\n';
          i+= 60;
        }
       }
       nachricht = String.valueOf(splitt);
    }
    return new PuppetSyntaxException(nachricht, new Position(offset, length));
  }
  
  public static PuppetSyntaxException getException(String nachricht, String replace0, int offset, int length) {
    return getException(getMessage(nachricht, replace0), offset, length);
  }
  
  public static PuppetSyntaxException getException(String nachricht, String replace0, String replace1, int offset, int length) {
    return getException(getMessage(nachricht, replace0, replace1), replace0, offset, length);
  }
  
  public static PuppetSyntaxException getException(String nachricht, String replace0, String replace1, String replace2, int offset, int length) {
    return getException(getMessage(nachricht, replace0, replace1, replace2), offset, length); 
  }

  /**
   * Throws for any non-empty list and returns only for an empty one. One keyword uses EXPECTS_ONE.
   * For more than two keywords, all but the last are joined with ", " as $0 and the last is $1, so
   * {"A","B","C"} gives "A, B" and "C".
   */
  public static void makeKeywordException(String[] keywords, PuppetToken token) throws PuppetSyntaxException {
    if (keywords.length == 0)
      return;
    
    // Each case throws through makeException, so case 1 never runs into case 2, and neither
    // reaches the join below.
    switch (keywords.length) {
    case 1: makeException(ErrorMessages.EXPECTS_ONE, keywords[0], token.getOffset(), token.getLength());
    case 2: makeException(ErrorMessages.EXPECTS_MORE, keywords[0], keywords[1], token.getOffset(), token.getLength());
    }
    
    String error = keywords[0];
    for (int i=1; i < keywords.length - 1; i++){
      error += ", ".concat(keywords[i]);
    }
    makeException(ErrorMessages.EXPECTS_MORE, error, keywords[keywords.length-1], token.getOffset(), token.getLength());
  }
  
  /**
   * While the model is stale, the event is stored for update to replay. Otherwise the token at the
   * selection start picks an annotation builder by its type, and any other token type yields no
   * new highlights.
   */
  public void updateSelectionHighlighting(SelectionChangedEvent event) {
    if (!modellUpdated){
      rememberSelection = event;
      return;
    }
    rememberSelection = null;

    // Markierungen die angelegt werden solln
    HashMap newAnnotations = new HashMap();
    AbstractLine line = getLine(((TextSelection)event.getSelection()).getStartLine());
    PuppetToken token = line.getTokenOf((TextSelection)event.getSelection());
    IToken tokenType;
    
    if (token != null && (tokenType = line.getTokenTypeForToken(token)) != null){
      if (tokenType.equals(AbstractLine.TOKEN_ACTION)){
        newAnnotations = updateActionAnnotations(token);
      } else if (tokenType.equals(AbstractLine.TOKEN_GLOBALVARIABLE)){
        newAnnotations = updateGlobalVariables(token);
      } else if (tokenType.equals(AbstractLine.TOKEN_VARIABLE)){
        newAnnotations = updateVariablesAnnotations(line, token);
      } else if (tokenType.equals(AbstractLine.TOKEN_STRUCTCOMMAND)){
        newAnnotations = updateStructCommandAnnotations(line, token);
      }
    }
    
    // Markierungen die gelöscht werden solln
    Annotation anno;
    // The event source must be an ISourceViewer with an annotation model.
    AnnotationModel annoModell = (AnnotationModel)((ISourceViewer)event.getSource()).getAnnotationModel();
    Vector annotationsToRemove = new Vector();
    HashMap annotationsToAdd = new HashMap();
    Position pos;
    Iterator it = annoModell.getAnnotationIterator();
    while(it.hasNext()){
      anno = (Annotation)it.next();
      if (anno.getType().equals("de.quaritor.puppeted.highlight.block") || 
          anno.getType().equals("de.quaritor.puppeted.highlight.blockhelper") || 
          anno.getType().equals("de.quaritor.puppeted.highlight.unclosed_block") || 
          anno.getType().equals("de.quaritor.puppeted.highlight.occurrence") ||
          anno.getType().equals("de.quaritor.puppeted.highlight.bracket")){
        pos = annoModell.getPosition(anno);
        // An old highlight is kept if its position is still wanted, and that position is then not
        // added again.
        if (newAnnotations.containsKey(pos)){
          newAnnotations.remove(pos);
        }else
          annotationsToRemove.add(anno);
      }
    }
    // Each new highlight gets hover text from its line: the trimmed line and its 1-based number,
    // or for a line only in a PUPPET block, the puppet name, number and text. A
    // BadLocationException silently skips that position.
    it = newAnnotations.keySet().iterator();
    while (it.hasNext()){
      try {
        pos = (Position)it.next();
        String key = (String)newAnnotations.get(pos); 
        String info = "";
        IRegion lineInfo = fDocument.getLineInformationOfOffset(pos.offset);
        boolean inAction = false;
        Block block;
        Block innerBlock;
        for (int i=0; i<children.size(); i++)
          if ((block = (Block)children.get(i)).type == Block.PUPPET){
            for (int j=0; j<block.children.size(); j++){
              innerBlock = (Block)block.children.get(j); 
              if (innerBlock.position.overlapsWith(lineInfo.getOffset(), lineInfo.getLength())){
                inAction = true;
                int lineNo = fDocument.getLineOfOffset(lineInfo.getOffset());
                info = fDocument.get(lineInfo.getOffset(), lineInfo.getLength()).trim()+"\n";
                info += "Line: "+(lineNo+1);
                // An occurrence on a line other than the action's first line also names the
                // enclosing action.
                if (key.equals("de.quaritor.puppeted.highlight.occurrence") && (innerBlock.position.getOffset() != lineInfo.getOffset()))
                  info += " (ACTION: "+innerBlock.getName()+")";
              }
            }
            if (!inAction && block.position.overlapsWith(lineInfo.getOffset(), lineInfo.getLength()))
              info = "PUPPET: "+block.getName()+"\nLine: "+(fDocument.getLineOfOffset(lineInfo.getOffset())+1)+"\n"+
              		fDocument.get(lineInfo.getOffset(), lineInfo.getLength()).trim();
          }
        annotationsToAdd.put(new Annotation((String)newAnnotations.get(pos), false, info), pos);
      } catch (BadLocationException e) {
      }
    }
    annoModell.replaceAnnotations((Annotation[])annotationsToRemove.toArray(new Annotation[annotationsToRemove.size()]), annotationsToAdd);
  }
  
  /**
   * Uses the block that contains the line. Its first line is the opener, an optional BEGIN may be
   * the second line, and an END or PUPPETEND may be the last. Highlights appear only when the
   * selected token is one of these. A block with a closing line marks opener, BEGIN and end; a
   * block without one has its opener marked as unclosed. The block must have at least one line.
   */
  private HashMap updateStructCommandAnnotations(AbstractLine line, PuppetToken token) {
    HashMap newAnnotations = new HashMap();
    Block aktBlock = getContainer(line.getDocumentOffset());
    AbstractLine firstLine = (AbstractLine)aktBlock.lines.get(0);
    PuppetToken firstToken = firstLine.getTokenNo(0);
    AbstractLine beginLine = aktBlock.lines.size() > 1 && aktBlock.lines.get(1) instanceof BEGIN ? (AbstractLine)aktBlock.lines.get(1) : null;
    PuppetToken beginToken = beginLine != null ? beginLine.getTokenNo(0) : null;
    AbstractLine endLine = (aktBlock.lines.get(aktBlock.lines.size()-1) instanceof END || aktBlock.lines.get(aktBlock.lines.size()-1) instanceof PUPPETEND) ? (AbstractLine)aktBlock.lines.get(aktBlock.lines.size()-1) : null;
    PuppetToken endToken = endLine != null ? endLine.getTokenNo(0) : null;
    
    if (token.equals(firstToken) || token.equals(beginToken) || token.equals(endToken)){
      if (endToken != null){
        if (beginToken != null)
          newAnnotations.put(beginToken.getTokenPosition(beginLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.blockhelper");
        newAnnotations.put(endToken.getTokenPosition(endLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.blockhelper");
        newAnnotations.put(firstToken.getTokenPosition(firstLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.block");
      }else{
        if (beginToken != null)
          newAnnotations.put(beginToken.getTokenPosition(beginLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.blockhelper");
        newAnnotations.put(firstToken.getTokenPosition(firstLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.unclosed_block");
      }
    }
    return newAnnotations;
  }

  /**
   * Visits every line, which forces a parse of the whole document. For each action provider with
   * the same action name, the first token after the command that has the action type is marked as
   * an occurrence.
   */
  private HashMap updateActionAnnotations(PuppetToken token) {
    HashMap newAnnotations = new HashMap();

    String actionName = token.getTokenText();
    AbstractLine aktLine;
    for (int i=0; i < fLines.size(); i++){
      aktLine = getLine(i);
      if (aktLine instanceof IPuppetActionProvider){
        if (actionName.equals(((IPuppetActionProvider)aktLine).getActionName())){
          for (int j=1; aktLine.getTokenNo(j) != null; j++){
            if (aktLine.getTokenAt(aktLine.getTokenNo(j).getTokenOffset()).equals(AbstractLine.TOKEN_ACTION)){
              newAnnotations.put(aktLine.getTokenNo(j).getTokenPosition(aktLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.occurrence");
              break;
            }
          }
        }
      }
    }
    return newAnnotations;
  }
  
  private HashMap updateGlobalVariables(PuppetToken token) {
    HashMap newAnnotations = new HashMap();
    
    // Das Kodebereich bestimmen
    String testName = token.getTokenTextSimpleVars().trim();
    // A name containing "[]" gets no highlights at all.
    if (testName.matches(".*?(\\[\\])+.*?"))
      return newAnnotations;
    Position codePos = PuppetCode.getCodePosition(fDocument);
    int aktLine = -1;
    int lastLine = -1;
    try {
      // Only lines from the code's first line through the line that holds its end offset are
      // searched.
      aktLine = fDocument.getLineOfOffset(codePos.offset);
      lastLine = fDocument.getLineOfOffset(codePos.offset+codePos.length);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    PuppetToken varToken;
    AbstractLine line;
    Vector foundTokens;
    for (; aktLine <= lastLine; aktLine++) {
      line = getLine(aktLine);
      if (line instanceof CommandLine){
        // All global-variable tokens of each command line are compared by their text with the
        // selected name.
        foundTokens = line.getAllTokensFor(AbstractLine.TOKEN_GLOBALVARIABLE);
        for (Iterator it=foundTokens.iterator(); it.hasNext(); ){
          varToken = (PuppetToken)it.next();
          if (varToken.getTokenText().equals(testName)){
            newAnnotations.put(varToken.getTokenPosition(line.getDocumentOffset()), "de.quaritor.puppeted.highlight.occurrence");
          }
        }
      }
    }
    
    return newAnnotations;
  }

  /**
   * First walks back from the selected line to a declaration, an UNSET or LOCAL of the name. It
   * climbs to enclosing blocks but stops at an ACTION block or the root. Then it marks uses forward
   * until the next UNSET or SET of the name.
   */
  private HashMap updateVariablesAnnotations(AbstractLine line, PuppetToken token) {
    HashMap newAnnotations = new HashMap();
    String testName = token.getTokenTextSimpleVars().trim();
    // A name containing "[]" gets no highlights at all.
    if (testName.matches(".*?(\\[\\])+.*?"))
      return newAnnotations;
    // Anfangs- und Endzeile der Markierung bestimmen
    int startOffset = line.getDocumentOffset();
    Block aktBlock = getContainer(line.getDocumentOffset());
    // Leaves the iterator just after the selected line, so the backward scan starts with it.
    ListIterator it = aktBlock.lines.listIterator();
    AbstractLine aktLine = null;
    PuppetToken unsetToken;
    while(it.hasNext()){
      aktLine = (AbstractLine)it.next();
      if (aktLine.equals(line))
        break;
    }
    boolean stop = false;
    lookup:
    while(it.hasPrevious()) {
      while (it.hasPrevious()){
        aktLine = (AbstractLine)it.previous();
        if (aktLine instanceof UNSET && !aktLine.equals(line) && (unsetToken = aktLine.getTokenNo(1)) != null && unsetToken.getTokenText().equals(testName)){
          // Steps forward again over the UNSET, so the use scan starts after it. A matching LOCAL
          // is left before the iterator and is scanned again.
          it.next();
          stop = true;
          break;
        }
        if (aktLine instanceof LOCAL){
          PuppetToken varToken = aktLine.getTokenNo(1);
          if (varToken != null && varToken.getTokenText().equals(testName)){
            stop = true;
            break;
          }
        }
      }
      if (stop)
        break;
      
      // An ACTION block ends the search. The iterator then sits at the action's first line, and
      // uses are marked from there.
      if (aktBlock.type == Block.ACTION)
        break;
      aktBlock = aktBlock.parrent;
      if (aktBlock.type == Block.CODE)
        break;
      while (aktBlock.type != Block.ACTION && aktBlock.lines.size() <= 1){
        // In einem Codeblock stehen der öffnende und der schliessende Befehl
        aktBlock = aktBlock.parrent;
      }
      if (aktBlock.lines.size() > 0){
        // Walks back from the parent's last line to the last line that starts before the selected
        // line, then steps forward once so the next backward pass begins with that line. If no
        // such line exists, the outer loop ends because nothing precedes the iterator.
        it = aktBlock.lines.listIterator(aktBlock.lines.size()-1);
        do{
          if (!it.hasPrevious())
            continue lookup;
          aktLine = (AbstractLine)it.previous();
        }while(aktLine.getDocumentOffset() >= startOffset);
        aktLine = (AbstractLine)it.next();
      }
    }
    // Climbing ended in a PUPPET block without finding a declaration, so the name is flagged as
    // undefined.
    if (aktBlock.type == Block.PUPPET){
      // nicht definierte Variable
      newAnnotations.put(token.getTokenPosition(line.getDocumentOffset()), "de.quaritor.puppeted.highlight.unclosed_block");
      return newAnnotations;
    }

    // From the line where the backward search stopped, uses are marked line by line. The scan ends
    // after the first UNSET or SET of the name, which is itself scanned, or else at the block's
    // end.
    startOffset = aktLine.getDocumentOffset();
    Iterator usedIt;
    PuppetToken usedToken;
    while (it.hasNext()){
      aktLine = (AbstractLine)it.next();
      aktLine.getUsedVariables();
      for (usedIt = aktLine.getUsedVariables().iterator(); usedIt.hasNext(); ){
        usedToken = (PuppetToken)usedIt.next();
        if (usedToken.getTokenText().trim().equals(testName)){
          // Verwendungen markieren
          newAnnotations.put(usedToken.getTokenPosition(aktLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.occurrence");
        }
      }
      
      // Ende der Verwendungen?
      if (aktLine instanceof UNSET && (unsetToken = aktLine.getTokenNo(1)) != null && unsetToken.getTokenText().equals(testName))
        break;
      if (aktLine instanceof SET){
        PuppetToken setToken = aktLine.getTokenNo(1);
        if (setToken != null && setToken.getTokenText().equals(testName))
          break;
      } 
    }
    
    // Rekursiv alle Unterknoten durchsuchen
    for(it = aktBlock.children.listIterator(); it.hasNext();){
      Block child = (Block)it.next();
      // Only child blocks whose first line lies strictly between the start line and the line where
      // the use scan stopped add their own matches. Each child must hold at least one line.
      AbstractLine firstLine = (AbstractLine)child.lines.get(0);
      if (firstLine.getDocumentOffset() <= startOffset || firstLine.getDocumentOffset() >= aktLine.getDocumentOffset())
        continue;

      newAnnotations.putAll(child.getHighlightVars(testName));
    }
    
    return newAnnotations;
  }

  /**
   * A stale model gets its blocks and variables rebuilt, but not its errors or folding, so the
   * container lookup fits the current text. In a NO_PUPPET block past the code end, the result is
   * null. The offset is made line-relative for the line's own proposals.
   */
  public List getProposals(ISourceViewer viewer, int offset) {
    if (!modellUpdated && viewer != null){
      updateBlocks();
      updateVariables(viewer);
    }
    try {
      AbstractLine line = getLine(fDocument.getLineOfOffset(offset));
      Block cont = getContainer(line.getDocumentOffset());
      if (cont.type == Block.NO_PUPPET){
        Position pos = PuppetCode.getCodePosition(fDocument);
        if (pos.getOffset() + pos.getLength() < offset)
          return null;
      }
      int internalOffset = offset - line.getDocumentOffset();
      return line.getLineProposals(internalOffset, cont.type, this);
    } catch (BadLocationException e) {
      return null;
    }
  }

  /**
   * Takes the second token of every ACTION line. Unparsed null entries are skipped, and duplicates
   * collapse in the set.
   */
  public Set getKnownActions() {
    Set known = new HashSet();
    for (Iterator it=fLines.iterator(); it.hasNext();){
      AbstractLine line = (AbstractLine)it.next();
      if (line instanceof ACTION){
        PuppetToken action = line.getTokenNo(1);
        if (action != null)
          known.add(action.getTokenText());
      }
    }
    return known;
  }
  
  /**
   * Appends to the given list and returns it. Names are sorted case-insensitively, but the prefix
   * test is case-sensitive. The prefix is replaced in full: with documentOffset 100, lineOffset 8
   * and prefix "Op", characters 106 to 108 are replaced and the cursor lands after the name.
   */
  public List getActionProposals(List proposals, int documentOffset, int lineOffset, String prefix){
    Image img = PuppetEdCompletitionProcessor.IMG_ACTION;
    ArrayList compare = new ArrayList(getKnownActions());
    boolean checkPrefix = prefix.length() > 0;
    int replaceOffset = documentOffset + lineOffset - prefix.length();
    int replaceLength = prefix.length();
    Collections.sort(compare, String.CASE_INSENSITIVE_ORDER);
    String replaceStr;
    Map infos = getActionInfos();
    for (int i=0; i<compare.size(); i++){
      replaceStr = (String)compare.get(i);
      if (checkPrefix){
        if (replaceStr.startsWith(prefix))
          proposals.add(new CompletionProposal(replaceStr, replaceOffset, replaceLength, replaceStr.length(), img, replaceStr, null, (String)infos.get(replaceStr)));
      }else
        proposals.add(new CompletionProposal(replaceStr, replaceOffset, replaceLength, replaceStr.length(), img, replaceStr, null, (String)infos.get(replaceStr)));
        
    }
    return proposals;
  }

  /**
   * Lines are visited in document order, and the scan stops at the first parsed line at or after
   * the offset. Setting names starting with '@' are left out.
   */
  public Set getKnownSetting(int offset) {
    Set known = new HashSet();
    for (Iterator it=fLines.iterator(); it.hasNext();){
      AbstractLine line = (AbstractLine)it.next();
      if (line != null && line.getDocumentOffset() >= offset)
        break;
      if (line instanceof Setting){
        String setting = line.getCommandToken().getTokenText();
        if (setting.charAt(0) != '@')
          known.add(setting); 
      }
    }
    return known;
  }
  
  /**
   * TRUE marks a name set by SET, FALSE a name only provided by a line. Empty unless the offset
   * lies in a block of type ACTION or higher.
   */
  public Map getKnownVariables(int offset){
    Map known = new HashMap();
    Block myBlock = getContainer(offset);
    if (myBlock.type < Block.ACTION)
      return known;
    try {
      int lineNo = fDocument.getLineOfOffset(offset);
      int orgLineNo = lineNo;
      --lineNo;
      Set unsets = new HashSet();
      while (lineNo > 0){
        AbstractLine line = getLine(lineNo--);
        Block aktBlock = getContainer(line.getDocumentOffset());
        // When the walk leaves the tracked block into its parent, the parent becomes the tracked
        // block, so enclosing blocks contribute too.
        if (aktBlock == myBlock.parrent)
          myBlock = aktBlock;
        if (aktBlock == myBlock && aktBlock.type > Block.PUPPET){
          // Seen walking backward, an UNSET hides any earlier SET or provided name of the same
          // bracket-free variable.
          if (line instanceof UNSET){
            PuppetToken token = line.getTokenNo(1);
            if (token != null && token.equals(token.getTokenWithoutBrackets())){
              unsets.add(token.getTokenText());
            }
            continue;
          }
          if (line instanceof SET){
            PuppetToken token = line.getTokenNo(1);
            if (token != null && token.equals(token.getTokenWithoutBrackets())){
              String s = token.getTokenText();
              // The first hit, which is the nearest before the cursor, wins.
              if (!unsets.contains(s) && !known.containsKey(s))
                known.put(s,Boolean.TRUE);
            }
            continue;
          }
          if (line.providesVars()){
            for (Iterator it=line.getProvidedVars().iterator(); it.hasNext();){
              Object o = it.next();
              if (!unsets.contains(o) && !known.containsKey(o))
                known.put(o,Boolean.FALSE);
            }
          }
        }
      }
      for (lineNo++; lineNo < fLines.size(); lineNo++){
        AbstractLine line = getLine(lineNo);
        if (line instanceof SET && lineNo != orgLineNo){
          PuppetToken token = line.getTokenNo(1);
          if (token != null && !token.getTokenTextSimpleVars().equals("[]"))
            known.put(token.getTokenTextSimpleVars(),Boolean.TRUE);
        }else if (line instanceof SecondTokenIsVarLine){
          PuppetToken token = line.getTokenNo(1);
          if (token != null && token.getTokenLength() > 0 && line.getTokenAt(token.getTokenOffset()).equals(AbstractLine.TOKEN_GLOBALVARIABLE))
            known.put(token.getTokenTextSimpleVars(),Boolean.TRUE);
        }
      }
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    return known;
  }
  
  /**
   * Delegates to the line at the offset, and returns null when the offset is outside the document.
   */
  public String  getHoverText(int offset){
    String info = null;
    try {
      info = getLine(fDocument.getLineOfOffset(offset)).getHoverInfoText(offset, this);
    } catch (BadLocationException e) {
      e.printStackTrace();
    }
    return info;
  }

  public String getActionInfo(String tokenText) {
    AbstractLine line;
    String comment;
    for (int i=0; i<fLines.size(); i++){
      line = getLine(i);
      if (line instanceof Line){
        try {
          IRegion reg = fDocument.getLineInformation(i);
          comment = fDocument.get(reg.getOffset(), reg.getLength()).trim();
          if (comment.matches("^# @ACTION "+tokenText+":.+?$"))
            return comment.substring(11+tokenText.length()).trim();
        } catch (BadLocationException e) {}
      }
    }
    return null;
  }
  
  public String getVarInfo(String tokenText){
    // Escapes "[]" so that a name like "list[]" matches literally in the pattern below.
    tokenText = tokenText.replaceAll("\\[\\]", "\\\\[\\\\]");
    AbstractLine line;
    String comment;
    for (int i=0; i<fLines.size(); i++){
      line = getLine(i);
      if (line instanceof Line){
        try {
          IRegion reg = fDocument.getLineInformation(i);
          comment = fDocument.get(reg.getOffset(), reg.getLength()).trim();
          if (comment.matches("^# @GLOBAL_VARIABLE "+tokenText+":.+?$"))
            return comment.substring(comment.indexOf(':')+1).trim(); 
        } catch (BadLocationException e) {}
      }
    }
    return null;
  }
  
  public Map getVarInfos() {
    Map map = new HashMap();
    AbstractLine line;
    String comment;
    for (int i=0; i<fLines.size(); i++){
      line = getLine(i);
      if (line instanceof Line){
        try {
          IRegion reg = fDocument.getLineInformation(i);
          comment = fDocument.get(reg.getOffset(), reg.getLength()).trim();
          if (comment.matches("^# @GLOBAL_VARIABLE .+?:.+?$")){
            // 19 is the length of "# @GLOBAL_VARIABLE ", so the name runs from there up to the
            // first colon. A later line with the same name overwrites an earlier one.
            String varName = comment.substring(19, comment.indexOf(':'));
            String info = comment.substring(comment.indexOf(':')+1).trim();
            map.put(varName, info);
          }
        } catch (BadLocationException e) {}
      }
    }
    return map;
  }
  
  public Map getActionInfos() {
    Map map = new HashMap();
    AbstractLine line;
    String comment;
    for (int i=0; i<fLines.size(); i++){
      line = getLine(i);
      if (line instanceof Line){
        try {
          IRegion reg = fDocument.getLineInformation(i);
          comment = fDocument.get(reg.getOffset(), reg.getLength()).trim();
          if (comment.matches("^# @ACTION .+?:.+?$")){
            // 10 is the length of "# @ACTION ", so the name runs from there up to the first colon.
            // Later duplicates overwrite earlier ones.
            String varName = comment.substring(10, comment.indexOf(':'));
            String info = comment.substring(comment.indexOf(':')+1).trim();
            map.put(varName, info);
          }
        } catch (BadLocationException e) {}
      }
    }
    return map;
  }

  /**
   * Copies indentation, meaning the text before the command token, from a reference line. END
   * lines use the block's opening line (its BEGIN line in a BEGIN block). BEGIN lines use the
   * previous command line when it is IF, ELSE, FOR or WHILE. CASE lines use the nearest earlier
   * CASE in the SWITCH parent. Replacing only on difference avoids a needless document edit.
   */
  public void correctIndentation(int lineNo) {
    Block block;
    Iterator it;
    AbstractLine line, aktLine = getLine(lineNo);
    PuppetToken token, aktToken;
    // Only command lines are corrected.
    if (!(aktLine instanceof CommandLine))
      return;
    
    aktToken = aktLine.getCommandToken();
    
    if (aktLine instanceof END){
      block = getContainer(aktLine.getDocumentOffset());
      // Block types not listed here leave the line unchanged.
      switch (block.type) {
      case Block.ACTION:
      case Block.TOOL:
      case Block.BEGIN:
      case Block.SWITCH:
      case Block.CASE:
        line = (AbstractLine)block.lines.get(0);
        if (block.type == Block.BEGIN)
          for (int i=1; i<block.lines.size(); i++){
            line = (AbstractLine)block.lines.get(i);
            if (line instanceof BEGIN)
              break;
          }
        token = line.getCommandToken();
        try {
          // Token offsets are relative to their line, so each offset equals the length of the
          // indentation before the command.
          String indent = fDocument.get(line.getDocumentOffset(), token.getOffset());
          String aktIndent = fDocument.get(aktLine.getDocumentOffset(), aktToken.getOffset());
          if (!indent.equals(aktIndent))
            fDocument.replace(aktLine.getDocumentOffset(), aktToken.getOffset(), indent);
        } catch (BadLocationException e) {}
        break;
      }
      return;
    }
    
    if (aktLine instanceof BEGIN){
      // vorherige Befehlszeile suchen
      do {
        // Skips back over non-command lines, and gives up at the top of the document.
        if (--lineNo < 0)
          return;
        line = getLine(lineNo);
      } while (! (line instanceof CommandLine));
      token = line.getCommandToken();
      // matches() requires the whole command text to be one of the four keywords.
      if (token.getTokenText().matches("(IF|ELSE|FOR|WHILE)")){
        try {
          String indent = fDocument.get(line.getDocumentOffset(), token.getOffset());
          String aktIndent = fDocument.get(aktLine.getDocumentOffset(), aktToken.getOffset());
          if (!indent.equals(aktIndent))
            fDocument.replace(aktLine.getDocumentOffset(), aktToken.getOffset(), indent);
        } catch (BadLocationException e) {}
      }
      return;
    }
    
    if (aktLine instanceof CASE){
      // A CASE line's container is its CASE block, whose parent must be a SWITCH.
      block = getContainer(aktLine.getDocumentOffset()).parrent;
      if (block.type != Block.SWITCH)
        return;

      String aktIndent, lastIndent = null;
      // Siblings are visited in order, and lastIndent holds the indentation of the latest one
      // starting before this line. The first sibling at or after this line, normally the current
      // CASE itself, triggers the comparison. For the first CASE, lastIndent stays null and
      // nothing changes.
      for (it=block.children.iterator(); it.hasNext(); ){
        line = (AbstractLine)((Block)it.next()).lines.get(0); 
        try {
          if (line.getDocumentOffset() < aktLine.getDocumentOffset()){
            token = line.getCommandToken();
            lastIndent = fDocument.get(line.getDocumentOffset(), token.getOffset());
          }else{
            if (lastIndent == null)
              return;
            aktIndent = fDocument.get(aktLine.getDocumentOffset(), aktToken.getOffset());
            if (!lastIndent.equals(aktIndent))
              fDocument.replace(aktLine.getDocumentOffset(), aktToken.getOffset(), lastIndent);
            return;
          }
        } catch (BadLocationException e) {}
      }
    }
  }
}
