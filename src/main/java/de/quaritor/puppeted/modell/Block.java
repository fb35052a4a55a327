package de.quaritor.puppeted.modell;

import de.quaritor.puppeted.modell.line.AbstractLine;
import de.quaritor.puppeted.modell.line.CommandLine;
import de.quaritor.puppeted.modell.line.ErrorMessages;
import de.quaritor.puppeted.modell.line.Line;
import de.quaritor.puppeted.modell.line.PuppetToken;
import de.quaritor.puppeted.modell.line.Setting;
import de.quaritor.puppeted.modell.line.commands.ACTION;
import de.quaritor.puppeted.modell.line.commands.BEGIN;
import de.quaritor.puppeted.modell.line.commands.CASE;
import de.quaritor.puppeted.modell.line.commands.DO;
import de.quaritor.puppeted.modell.line.commands.ELSE;
import de.quaritor.puppeted.modell.line.commands.END;
import de.quaritor.puppeted.modell.line.commands.FOR;
import de.quaritor.puppeted.modell.line.commands.IF;
import de.quaritor.puppeted.modell.line.commands.PUPPET;
import de.quaritor.puppeted.modell.line.commands.PUPPETEND;
import de.quaritor.puppeted.modell.line.commands.SET;
import de.quaritor.puppeted.modell.line.commands.SWITCH;
import de.quaritor.puppeted.modell.line.commands.UNSET;
import de.quaritor.puppeted.modell.line.commands.WHILE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.Position;

/**
 * Ein Block stellt ein Element im Baum der Modell dar.
 * Neben den semantisch relevanten Daten enthält ein Block auch
 * Informationen um den Block im Text finden zu können
 * oder Probleme+Farben auf dem Text zu setzen.
 * 
 * Grade etwas informell: 
 * Kindelemten sind alle Blöcke, die vollständig in dem Text des Elternblocks liegen.
 * Die Elemente können nebeneinander und Ineinander liegen.
 * Bsp.: 
 * 1:IF 
 * 2:SET a 10
 * 3: CASE $a
 * 4: DO SET b 10
 * 5:WHILE POINTER
 * 6:SET c 27
 * 7:END
 * 8:END
 * 9:END  
 * 
 * 1-9 der äußere IF Block beinhaltet 3-8 den CASE-Block und dieser beinhaltet 5-7 den WHILE Block
 */
public class Block {
	
	public final static byte CODE = 0; // Typen für Block-Objekte - Block für Codefragmente
	public final static byte NO_PUPPET = 1; // 				- Block für Codefragmente außerhalb von PUPPETs
	public final static byte PUPPET = 2; //					- Block für einen PUPPET Block
	public final static byte ACTION = 3; //					- Block für eine ACTION
	public final static byte TOOL = 4; //					- Block für ein TOOL
	public final static byte IF_ELSE_FOR_WHILE = 5; //		- Block für den gesamten Block eines IF,ELSE,FOR oder WHILE Statements
	public final static byte BEGIN = 6; //					- Block für den gesamten Block eines BEGINS
	public final static byte SWITCH = 7; //					- Block für ein SWITCH Statement
	public final static byte CASE = 8; //					- Block für ein CASE Statement
	
	protected Block parrent; //Elternelement wie oben in der Klassenbeschreibung erwähnt
	
	protected List children; //Liste der Kinder wie oben in der Klassenbeschreibung erwähnt
	protected byte type;//Typ des Elements
	protected Position position; //Position des Elements im Text bestehend aus Position (Offset) und Länge (Length)
	
	protected Vector lines; //Zeilen, die das Element "enthält" im Detail z.B. IF a THEN und END hat hier 2 Einträge
	
	private boolean canToggle; //Gibt an ob der Block ein- und ausgeblendet werden kann
	
	// Nur die Root darf keinen parrent haben, deshalb ist mit dieser Methode der parrent immer auf null gesetzt
	protected Block(int length) {
		type=CODE;
		
		parrent = null;
		resetChildren();
		position = new Position(0,length);
		canToggle=false;
	}
	
	// Block ist ein Unterblock, denn der Typ ist ungleich CODE
	protected Block(Block parrent, byte type) {
		// CODE is reserved for the root built by the length constructor; lines is not created
		// there.
		if(type==CODE) throw new IllegalArgumentException("Type CODE NOT ALOWED");
		
		this.type=type;
		this.parrent = parrent;
		lines = new Vector();
		resetChildren();
		canToggle=false;
	}
	
	public String getName(){ // liefert den Namen des Blocks
		if(lines.size()==0) return "";
		AbstractLine line = (AbstractLine)lines.get(0);
		PuppetToken token = null;
		switch(type){
			case CODE:
			case NO_PUPPET: return "";
			case PUPPET:
			case ACTION:
			// These blocks are named by their second token; the other block types use their
			// command token.
			case TOOL: token = line.getTokenNo(1); break;
			case IF_ELSE_FOR_WHILE:
			case BEGIN:
			case SWITCH:
			case CASE: token = line.getTokenNo(0); break;
		}
		if(token!=null) return token.getTokenText();
		return "";
	}
	
	// fügt ein Kind vom übergebenen Typ hinzu und liefert selbiges zurück
	protected Block addChild(byte type){
		Block child = new Block(this,type);
		children.add(child);
		return child;
	}
	
	// Alle Unterblöcke verwerfen
	protected void resetChildren(){
		children = new LinkedList(); 
	}
	
	// Referenz geben, wenn sich Position intern verändert
	protected Position getPosition(){
		return position;
	}
	
	// Rekursive Methode der Elternelement um die Länge zu vergrößern, wenn zu diesem Block eine Zeile im Text hinzugefügt wird
	private void setSize(int endOffset){
		// Grows every ancestor to endOffset, stopping below the CODE root.
		position.length=endOffset-position.offset;
		//Alle Elternelemente mitvergrößern
		if(parrent.type!=CODE) //Ausnahme: beim CODE Block wird nicht sichergestellt, dass die Position sich korrekt verhält
			parrent.setSize(endOffset);
	}
	
	// Veränderung der Variable canToggle, siehe dort
	protected void setCanToggle(boolean toggle){
		canToggle=toggle;
	}
	
	/**
	 * Fügt eine Zeile dem passenden Block hinzu. Je nach Befehl der Zeile wird dazu
	 * ein neuer Kindblock angelegt oder in einen übergeordneten Block gewechselt.
	 * Leere Zeilen machen den Block nur ein- und ausblendbar.
	 * 
	 * @param line Die Zeile, die hinzugefügt werden soll
	 * @param documentOffset Die Position der Zeile im Dokument
	 * 
	 * @return Liefert den Block zurück, dem die nächste Zeile hinzugefügt werden soll
	 */
	protected Block addLine(AbstractLine line, int documentOffset){
		line.setDocumentOffset(documentOffset); // Zeile weiß, an welcher Position Sie sich jetzt befindet
		// Empty lines are not stored; their offset is still set, and they only mark the block as
		// toggleable.
		if(line.isEmpty()){ // Leere Zeilen erzeugen immer nur, dass der Block getoggelt werden kann
			canToggle=true;
			return this;
		}
		
		Block aktBlock = this; // Block, der aktuell verändert wird
		
		// Only the root opens a PUPPET child; a PUPPET line inside any other block is stored in
		// the current block.
		if(line instanceof PUPPET && parrent==null){
			aktBlock=addChild(PUPPET); // PUPPET ist type PUPPET
		}else if(line instanceof ACTION){ // ACTION Blöcke werden immer dem umgebenden PUPPET-Block hinzugefügt
			// With no PUPPET ancestor, getRootBlock yields the CODE root, so the ACTION becomes a
			// direct child of the root. The name token, if present, registers the block in the
			// root's knownActions.
			aktBlock=getRootBlock(PUPPET).addChild(ACTION); // ACTION ist type ACTION
			if(line.getTokenNo(1)!=null) ((Modell)getRootBlock(CODE)).knownActions.put(line.getTokenNo(1).getTokenText(),aktBlock); 
		}else if(line instanceof SWITCH){
			aktBlock = aktBlock.addChild(SWITCH); // SWITCH ist type SWITCH
		}else if(line instanceof CASE){
			// A CASE directly after a CASE block becomes its sibling rather than its child.
			aktBlock = (aktBlock.type == CASE) ? parrent.addChild(CASE) : aktBlock.addChild(CASE); // CASE ist type CASE
		}else if(line instanceof BEGIN){
			// A BEGIN right after IF/ELSE/FOR/WHILE retypes that block instead of nesting, so the
			// loop below no longer closes it after two lines; the BEGIN line joins that block.
			if(aktBlock.type == IF_ELSE_FOR_WHILE) aktBlock.type = BEGIN; // ist der aktuelle Block ein IF,ELSE,FOR oder WHILE, so wird dieser in den Typ BEGIN verwandelt
			else aktBlock = aktBlock.addChild(BEGIN); //sonst ist BEGIN type BEGIN
		}else if(line instanceof FOR ||
				line instanceof IF || 
				line instanceof WHILE ||
				line instanceof ELSE){
			aktBlock = aktBlock.addChild(IF_ELSE_FOR_WHILE); // IF,ELSE,FOR,WHILE hat Typ IF_ELSE_FOR_WHILE
		}else if(line instanceof PUPPETEND){
			aktBlock = getRootBlock(PUPPET); //PUPPETEND gehört zum umgebenden PUPPET-Block
		}
		
		aktBlock.lines.add(line); // wir haben jetzt den aktBlock -> werden direkt darin gespeichert
		
		//Größe des Blocks anpassen
		if(aktBlock.position==null){
			aktBlock.position = new Position(documentOffset,line.getLength());
			//Wird ganzer block erst hier angelegt, muss Object darüber angepasst werden
			if(aktBlock.parrent.type!=CODE) //Ausnahme: beim CODE Block wird nicht sichergestellt, dass die Position sich korrekt verhält
				aktBlock.parrent.setSize(documentOffset+line.getLength());
		}else aktBlock.setSize(documentOffset+line.getLength());
		
		//Block wechseln 
		// Wurde END hinzugefügt, ist der Block zu Ende.
		// Im PUPPET-Block selbst bleibt man im PUPPET-Block
		if(line instanceof END) aktBlock = type==PUPPET ? this : parrent; 
		
		// Ein CASE, dessen zweite Zeile ein DO ist, ist damit abgeschlossen
		else if (line instanceof DO && aktBlock.type==CASE && aktBlock.lines.size()==2) aktBlock = parrent; 
		
		// Abgeschlossene IF_ELSE_FOR_WHILE Blöcke (mehr als eine Zeile oder bereits ein Kind) verlassen
		while(aktBlock.type==IF_ELSE_FOR_WHILE
			 &&(aktBlock.lines.size()>1
				 || aktBlock.children.size()>0
			 ))aktBlock = aktBlock.parrent;
		return aktBlock;
	}
	
	// Liefert den nächsten übergeordneten Block mit dem übergebenen Typ bzw. den CODE-Block
	protected Block getRootBlock(byte type){
		// Returns the CODE root when no ancestor has the requested type.
		if(type==PUPPET && this.type==PUPPET) return this; //Ausnahmeregel: ein PUPPET-Block ist sein eigener PUPPET-Rootblock
		if(this.type==CODE) return this; //Abbruch der Rekursion, wenn CODE erreicht wird
		return parrent.type==type ? parrent : parrent.getRootBlock(type); //Parrent nehmen oder tiefer graben
	}
	
	// Liefer alle Blöcke in dem Dokument, auf denen ein Fold gesetzt werden soll
	protected List getNewFoldingPositions(){
		List foldingPositions = new ArrayList();
		return getNewFoldingPositions(foldingPositions);
	}
	
	// s.o. rekursiver Durchlauf
	private List getNewFoldingPositions(List foldingPositions){
		// A block folds when it is toggleable with more than one line, has more than two lines or
		// any child, or is a toggleable NO_PUPPET block. The root never folds.
		if(parrent!=null //ROOT bekommt keinen Fold
				&& ((canToggle && lines.size()>1) //mehr als 1 Element und sichtbar
				|| lines.size()>2 || children.size()>0 || (canToggle && this.type==Block.NO_PUPPET))){
			foldingPositions.add(position);
		}
		
		for(int i=0;i<children.size();i++) ((Block)children.get(i)).getNewFoldingPositions(foldingPositions);
		return foldingPositions;
	}
	
	//Liste mit allen Problemen im Dokument befüllen, die gefunden wurden
	protected void getProblems(HashMap problems){
		
		PuppetSyntaxException e;
		PuppetToken cmd;
		boolean needsEnd = false; //true, wenn der Block mit einem END abgeschlossen sein muss
		
		//checken, ob die Blöcke ein END haben
		switch(type){
			case ACTION: 
			case BEGIN:
			case SWITCH:
				needsEnd = true;
				break;
			case IF_ELSE_FOR_WHILE:{
					//nur die IF-ähnliche Zeile ohne Anweisung
					if(lines.size()==1 && children.size()==0){
						AbstractLine line = (AbstractLine)lines.get(0);
						cmd = line.getCommandToken();
						e = Modell.getException(ErrorMessages.MISSING_CONDITIONED_INSTRUCTION,line.getDocumentOffset()+cmd.getOffset(),line.getLength()-cmd.getOffset());
						problems.put(e.getPosition(),e);
					//endet aber mit einer END Anweisung
					}else if(lines.get(lines.size()-1) instanceof END){
						AbstractLine line = (AbstractLine)lines.get(lines.size()-1);
						cmd = line.getCommandToken();
						e = Modell.getException(ErrorMessages.NO_OPENING_BEGIN,line.getDocumentOffset()+cmd.getTokenOffset(),cmd.getTokenLength());
						problems.put(e.getPosition(),e);
					}
				}break; 
			//Ein einzeiliges CASE oder CASE mit folgendem DO braucht kein END
			case CASE: 
				// A CASE needs END unless it has one line, or exactly two lines where the second
				// is DO.
				if(lines.size()!=1 && (lines.size()!=2 || !(lines.get(1) instanceof DO))){
					needsEnd = true;
				}break;
		}
		
		if(needsEnd && !(lines.get(lines.size()-1) instanceof END)){
			AbstractLine line = (AbstractLine)lines.get(0);
			cmd = line.getCommandToken();
			e = Modell.getException(ErrorMessages.NO_CLOSING_END,line.getDocumentOffset()+cmd.getOffset(),line.getLength()-cmd.getOffset());
			problems.put(e.getPosition(),e);
		}
		
		//Jetzt alle einzelnen Zeilen durchsuchen
		//Alle unbekannten Befehle und falsche Zeilen (innerhalb PUPPET) werden gemeldet
		for(int i=0;i<lines.size();i++){
			AbstractLine line = (AbstractLine)lines.get(i);
			try{
				//Die Zeile an sich ist unbekannt
				if(line instanceof Line){
					cmd = line.getCommandToken();
					// Offsets here are relative to the line; the catch below adds the line's
					// document offset. Calls to getException add it themselves.
					Modell.makeException(ErrorMessages.UNKNOWN_COMMAND,cmd.getTokenText(), cmd.getTokenOffset(),cmd.getTokenLength());
				}
				
				//Warnungen generieren für Befehle, die immer ausgeführt werden.
				//Also alle Befehle bis auf die Elemente in einem CASE + END
				switch(type){
					// No break after this case: SWITCH lines also get the non-command check below.
					// Every command after the first line except END lies outside any CASE and
					// triggers the warning.
					case SWITCH:
						if(line instanceof CommandLine && i>0 && !(line instanceof END)){
							cmd = line.getCommandToken();
							e = Modell.getException(ErrorMessages.COMMAND_ON_SWITCH,cmd.getTokenOffset()+line.getDocumentOffset(),cmd.getTokenLength());
							e.setType("org.eclipse.ui.workbench.texteditor.warning");
							problems.put(e.getPosition(),e);
						}
					case ACTION: 
					case IF_ELSE_FOR_WHILE: 
					case BEGIN: 
					case CASE: 
						if(!(line instanceof CommandLine )){
							cmd = line.getCommandToken();
							e = Modell.getException(ErrorMessages.X_NOT_ALLOWED_IN_Y,cmd.getTokenText(), ((AbstractLine)lines.get(0)).getName(),cmd.getTokenOffset()+line.getDocumentOffset(),cmd.getTokenLength());
							problems.put(e.getPosition(),e);
						} break;
					case PUPPET: 
						// The PUPPET line itself and PUPPETEND are exempt; any other non-Setting
						// line is reported.
						if(!(line instanceof Setting) && i>0 && !(line instanceof PUPPETEND)){
							cmd = line.getCommandToken();
							Modell.makeException(ErrorMessages.X_NOT_ALLOWED_IN_Y,cmd.getTokenText(),"PUPPET", cmd.getTokenOffset(),cmd.getTokenLength());
						} break; 
				}

				//Syntaxfehler die Line in sich prüfen en detail  
				line.checkLineSyntax();
			}catch(PuppetSyntaxException ex){
				ex.correctPositionOffset(line.getDocumentOffset());
				// Problems are keyed by Position, so a later problem with an equal position
				// replaces an earlier one.
				problems.put(ex.getPosition(),ex);
			}
		}
		
		//anschließend rekursiv weiterarbeiten für alle Kinder
		for(int i=0;i<children.size();i++){
			Block child = (Block)children.get(i);
			child.getProblems(problems);

			switch(type){
				case NO_PUPPET: break;
				case PUPPET: 
					if(child.type!=Block.ACTION){
						AbstractLine line = (AbstractLine)child.lines.get(0);
						cmd = line.getCommandToken();
						e = Modell.getException(ErrorMessages.X_NOT_ALLOWED_IN_Y,cmd.getTokenText(),"PUPPET", cmd.getTokenOffset()+line.getDocumentOffset(),cmd.getTokenLength());
						problems.put(e.getPosition(),e);
					} break;
				//ACTION, IF_ELSE_FOR_WHILE und BEGIN dürfen kein CASE beinhalten
				case ACTION: 
				case IF_ELSE_FOR_WHILE:
				case BEGIN:
					if(child.type==Block.CASE){
						AbstractLine line = (AbstractLine)child.lines.get(0);
						cmd = line.getCommandToken();
						e = Modell.getException(ErrorMessages.X_NOT_ALLOWED_IN_Y,cmd.getTokenText(), ((AbstractLine)lines.get(0)).getName(), cmd.getTokenOffset()+line.getDocumentOffset(),cmd.getTokenLength());
						problems.put(e.getPosition(),e);
					}
				//alle außer IF_ELSE_FOR_WHILE dürfen kein BEGIN beinhalten
				case SWITCH:
				case CASE:if(type!=Block.IF_ELSE_FOR_WHILE && child.type==Block.BEGIN){
							AbstractLine line = (AbstractLine)child.lines.get(0);
							// A BEGIN-typed child may be a retyped IF/ELSE/FOR/WHILE; only one
							// whose first line is BEGIN is reported.
							if(line instanceof BEGIN){ //nur melden, wenn der Block wirklich mit BEGIN anfängt
								cmd = line.getCommandToken();
								e = Modell.getException(ErrorMessages.X_NOT_ALLOWED_IN_Y,cmd.getTokenText(), ((AbstractLine)lines.get(0)).getName(), cmd.getTokenOffset()+line.getDocumentOffset(),cmd.getTokenLength());
								problems.put(e.getPosition(),e);
							}
						}break; 
			}
		}
	}
	
	//Variablen wie überall sonst auch aktualisieren
	protected void updateVariables(Map knownVariables, Position changedPosition){
		Map innerVars = knownVariables;
		int lineCnt = lines.size();
		int aktChild = 0; //Zähle, welches Kind aktiviert werden muss
		// -1 means no further child. Children run interleaved with the lines by offset, so each
		// child sees exactly the variables provided by lines before it.
		int aktChildOffset = children.size()>0 ? ((Block)children.get(0)).position.offset : -1; //Position, des nächsten Kindes 
		
		for(int i=0;i<lineCnt;i++){
			AbstractLine line = (AbstractLine)lines.elementAt(i);
			
			// alle Kinder, die vor dieser Zeile liegen, zuerst aktualisieren
			while(aktChildOffset!=-1 && aktChildOffset<line.getDocumentOffset()){
				((Block)children.get(aktChild++)).updateVariables(innerVars,changedPosition); //Kind veranlassen
				aktChildOffset = children.size()>aktChild ? ((Block)children.get(aktChild)).position.offset : -1;
			}
			
			if(line.updateVars(innerVars)){ 
				//Update changed
				if(changedPosition.length==0) changedPosition.offset=line.getDocumentOffset(); //Falls kein Änderungsbereich -> hier eröffnen
				changedPosition.length=line.getLength()+line.getDocumentOffset()-changedPosition.offset;
			}
			if(line.providesVars()){
				// Provided variables go into a copy, so they reach later lines and children of
				// this block but never the caller's map.
				innerVars = new LinkedHashMap(innerVars);//alte Variablen beibehalten
				//von der Zeile bereitgestellte Variablen anlegen
				for(Iterator it=line.getProvidedVars().iterator();it.hasNext();){
					innerVars.put( it.next(), Boolean.FALSE);
				}
			}
		}
		//anschließend für alle dann noch ausstehenden Kinder die Aktion veranlassen
		while(aktChild<children.size()) ((Block)children.get(aktChild++)).updateVariables(innerVars,changedPosition);
	}
	
	protected Block getContainer(int offset) {
		for(int i=0; i<children.size();i++){
			Block child = (Block) children.get(i);
			// Child ranges exclude their end, while this block's own range includes it, so an
			// offset just past the last character still maps to this block. The deepest containing
			// child wins.
			if(offset>=child.position.offset && offset<(child.position.offset+child.position.length)) return child.getContainer(offset);
		}
		
		if(offset>=position.offset && offset<=(position.offset+position.length)) return this;
		return null;
	}
	
	//Markiert alle Vorkommen der Variable und gibt deren Positionen als HashMap zurück
	protected HashMap getHighlightVars(String testName){
		HashMap newAnnotations = new HashMap();
		
		Iterator it = lines.iterator();
		AbstractLine aktLine = null;
		//start with all LINES
		while(it.hasNext()){
			aktLine = (AbstractLine)it.next();
			aktLine.getUsedVariables();
			for(Iterator usedIt=aktLine.getUsedVariables().iterator();usedIt.hasNext();){
				PuppetToken usedToken = (PuppetToken)usedIt.next();
				if(usedToken.getTokenText().trim().equals(testName)){ //test token with search varibale
					newAnnotations.put(usedToken.getTokenPosition(aktLine.getDocumentOffset()), "de.quaritor.puppeted.highlight.occurrence");
				}
			}
			PuppetToken unsetToken; //Token Nr. 1 ist der Variablenname bei UNSET und SET
			if(aktLine instanceof UNSET && (unsetToken=aktLine.getTokenNo(1))!=null && unsetToken.getTokenText().equals(testName))
				break; //the var is quit
			if(aktLine instanceof SET){
				PuppetToken setToken=aktLine.getTokenNo(1);
				if(setToken!=null && setToken.getTokenText().equals(testName)) break; 
			}
			//Variable wird von der Zeile neu bereitgestellt
			if(aktLine.getProvidedVars().contains(testName)) break;
		}
		
		it=children.iterator();
		while(it.hasNext()){
			Block child = (Block)it.next();
			// Skips children starting at or after the last scanned line, so shadowed scopes are
			// not marked, unless this block has exactly one line.
			if(((AbstractLine)child.lines.get(0)).getDocumentOffset()>=aktLine.getDocumentOffset() && lines.size()!=1) continue; //Kinder hinter der letzten durchsuchten Zeile überspringen
			newAnnotations.putAll(child.getHighlightVars(testName));
		}

		return newAnnotations;
	}
	
	
	//Um dem Outline sagen zu können, was im Outline stehen soll und was nicht...
	protected boolean isInOutlineVisible(){
		AbstractLine line = (AbstractLine)lines.get(0);
		if(line.getTokenNo(1)!=null) return true;
		return false;
	}
	
	public Object[] getChildren() {
		LinkedList list = new LinkedList();

		// The outline shows only PUPPET blocks under the root, and only named ACTION blocks under
		// a PUPPET.
		if(type==PUPPET){
			for(int i=0;i<children.size();i++) if(((Block)children.get(i)).type==ACTION && ((Block)children.get(i)).isInOutlineVisible()) list.add(children.get(i));
		}else if(type==CODE){
			for(int i=0;i<children.size();i++) if(((Block)children.get(i)).type==PUPPET) list.add(children.get(i));
		}

		return list.toArray();
	}

	public Object getParent() {
		// Other block types have no parent in the outline.
		if(type==ACTION || type==PUPPET) return parrent;
		return null;
	}

	public boolean hasChildren() {
		if(getChildren().length>0) return true;
		return false;
	}

	public byte getType() {
		return type;
	}
	
	public int getOffset(){
		AbstractLine line = (AbstractLine)lines.get(0);
		// Points at the name token (token 1), falling back to the command token.
		PuppetToken token = line.getTokenNo(1)!=null ? line.getTokenNo(1) : line.getTokenNo(0);
		return token.getTokenPosition(line.getDocumentOffset()).getOffset();
	}
	
	public int getLength(){
		AbstractLine line = (AbstractLine)lines.get(0);
		PuppetToken token = line.getTokenNo(1)!=null ? line.getTokenNo(1) : line.getTokenNo(0);
		return token.getTokenPosition(line.getDocumentOffset()).getLength();
	}

}
