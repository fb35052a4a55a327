/*
 * Tests each job of the Puppet editor through the parts joined by EditorFixture: plugin
 * registration, colouring, error annotations, folding, content assist, hovers, bracket matching,
 * auto edit with re-indentation, occurrence marking and the outline. Most tests load the example
 * file, run the model update once, and then check annotations, style ranges or proposals at
 * offsets found with offsetOf. Editing tests change the document and call update() again, just as
 * the reconciler would. The fixture field is disposed after each test.
 */
package de.quaritor.puppeted.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import de.quaritor.puppeted.modell.Block;
import de.quaritor.puppeted.modell.line.AbstractLine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One test for each job of the Puppet editor, through its parts as PuppetEditor joins them.
 */
class PuppetEditorJobsTest {

    private EditorFixture f;

    @AfterEach
    void dispose() {
        if (f != null)
            f.dispose();
    }

    @Test
    void pluginXmlOpensPupFilesInThePuppetEditorAndDeclaresTheHighlightTypes() throws Exception {
        // plugin.xml is read relative to the working directory; the first editor element has to be
        // the Puppet editor.
        org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
        Element editor = (Element) xml.getElementsByTagName("editor").item(0);
        assertEquals(PuppetEditor.class.getName(), editor.getAttribute("class"));
        assertEquals("pup", editor.getAttribute("extensions"));
        Set types = new HashSet();
        NodeList specs = xml.getElementsByTagName("specification");
        for (int i = 0; i < specs.getLength(); i++)
            types.add(((Element) specs.item(i)).getAttribute("annotationType"));
        // The four highlight annotation types the highlighter uses have to be declared as
        // specifications.
        for (String kind : new String[] { "block", "blockhelper", "unclosed_block", "occurrence" })
            assertTrue(types.contains("de.quaritor.puppeted.highlight." + kind), kind);
    }

    @Test
    void colouringFollowsTheLinesAndVariablesTurnGlobalWhenASetAppears() throws Exception {
        f = new EditorFixture("vorher\nPUPPET p\nACTION a\n\tLOCAL x\n\tSLEEP [x] [y]\nEND\nPUPPETEND\n");
        f.update();
        assertEquals(rgb(AbstractLine.TOKEN_NOPUPPET), colourAt(0));
        assertEquals(rgb(AbstractLine.TOKEN_STRUCTCOMMAND), colourAt(f.offsetOf("ACTION")));
        assertEquals(rgb(AbstractLine.TOKEN_COMMAND), colourAt(f.offsetOf("SLEEP")));
        // +1 skips the opening bracket, so the colour of the name itself is checked.
        int x = f.offsetOf("[x]") + 1;
        int y = f.offsetOf("[y]") + 1;
        assertEquals(rgb(AbstractLine.TOKEN_VARIABLE), colourAt(x));
        assertEquals(rgb(AbstractLine.TOKEN_VARIABLE), colourAt(y));

        // The insertion comes after both offsets, so x and y still point at the same names.
        f.document.replace(f.offsetOf("PUPPETEND"), 0, "ACTION b\n\tSET x 1\n\tSET y 1\nEND\n");
        f.update();
        // Once a SET of y appears in another action, y counts as global. x stays a variable
        // because action a declares it LOCAL.
        assertEquals(rgb(AbstractLine.TOKEN_VARIABLE), colourAt(x));
        assertEquals(rgb(AbstractLine.TOKEN_GLOBALVARIABLE), colourAt(y));
    }

    @Test
    void syntaxErrorsBecomeAnnotationsWhoseMessageTheRulerShows() throws Exception {
        f = EditorFixture.example();
        assertTrue(f.config.getReconciler(f.viewer).getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE) instanceof PuppetEdReconcilingStrategy);
        f.update();
        // The map key is the annotation's position, so the single error is found at "zehn" with
        // length 4.
        Map errors = annotations("org.eclipse.ui.workbench.texteditor.error");
        assertEquals(1, errors.size());
        assertEquals("Integer erwartet.", errors.get(new Position(f.offsetOf("zehn"), 4)));
        int line = f.document.getLineOfOffset(f.offsetOf("zehn"));
        // The ruler hover is asked for by line number and shows the same message as the
        // annotation.
        assertEquals("Integer erwartet.", f.config.getAnnotationHover(f.viewer).getHoverInfo(f.viewer, line));

        f.document.replace(f.offsetOf("zehn"), 4, "10");
        f.update();
        assertTrue(annotations("org.eclipse.ui.workbench.texteditor.error").isEmpty());

        // replacing the whole text, as File > Revert does, unfolds the folded text before the code
        f.document.set(f.document.get().replace("SLEEP 10", "SLEEP zehn"));
        f.update();
        assertEquals(1, annotations("org.eclipse.ui.workbench.texteditor.error").size());
    }

    @Test
    void blocksFoldTheCodeFreeTextStartsFoldedAndAFoldCountsItsErrors() throws Exception {
        f = EditorFixture.example();
        f.update();
        ProjectionAnnotationModel model = f.viewer.getProjectionAnnotationModel();
        // Free text before PUPPET starts at 0, and the text after the code starts one past the
        // blank line; both are folded from the start.
        ProjectionAnnotation before = foldAt(model, 0);
        ProjectionAnnotation after = foldAt(model, f.offsetOf("\n\nHier endet") + 1);
        ProjectionAnnotation action = foldAt(model, f.offsetOf("ACTION antworten"));
        assertTrue(before.isCollapsed() && after.isCollapsed());
        // Actions start unfolded, and the nested SWITCH gets a fold of its own.
        assertTrue(!action.isCollapsed() && foldAt(model, f.offsetOf("\tSWITCH")) != null);

        model.collapse(action);
        int line = f.document.getLineOfOffset(f.offsetOf("ACTION antworten"));
        // When folded, the ruler hover on the action's first line reports the number of errors
        // inside the fold.
        assertEquals("1 Fehler in gefaltetem Bereich.", f.config.getAnnotationHover(f.viewer).getHoverInfo(f.viewer, line));
    }

    @Test
    void contentAssistProposesTheCommandsOfTheBlockWithIconAndInfo() throws Exception {
        f = EditorFixture.example();
        f.update();
        int offset = f.offsetOf("\tSLEEP zehn");
        // Adds a line holding "\tSL" before the SLEEP line; offset+3 is the caret just after "SL".
        f.document.replace(offset, 0, "\tSL\n");
        ICompletionProposal[] proposals = new PuppetEdCompletitionProcessor(f.editor).computeCompletionProposals(f.viewer, offset + 3);
        assertEquals(1, proposals.length);
        assertEquals("SLEEP", proposals[0].getDisplayString());
        assertNotNull(proposals[0].getImage());
        // The info starts with the command's markup, which the information control renders.
        assertTrue(proposals[0].getAdditionalProposalInfo().startsWith("{b=SLEEP}"));
        proposals[0].apply(f.document);
        // Applying replaces the typed prefix, so the new line reads "\tSLEEP": 7 characters with
        // the tab and the newline.
        assertEquals("\tSLEEP\n", f.document.get(offset, 7));
    }

    @Test
    void hoverShowsInfosOfCommandsSettingsActionsAndGlobalVariables() throws Exception {
        f = EditorFixture.example();
        f.update();
        // +1 puts the offset inside the word rather than at its start.
        assertTrue(hover(f.offsetOf("SLEEP") + 1).startsWith("{b=SLEEP}"));
        assertTrue(hover(f.offsetOf("LOGIN:") + 1).startsWith("{b=LOGIN:}"));
        // +9 skips the newline and "ACTION " and lands inside the action's name, whose description
        // is shown.
        assertEquals("Begruesst jeden, der den Raum betritt.", hover(f.offsetOf("\nACTION begruessen") + 9));
        // +5 skips "SET " and lands inside the variable name, whose description comment is shown.
        assertEquals("Zaehlt die Begruessungen.", hover(f.offsetOf("SET zaehler") + 5));
        // Plain text and the document's end have no info, and the hover returns null.
        assertNull(hover(f.offsetOf("Hallo") + 1));
        assertNull(hover(f.document.getLength()));
    }

    @Test
    void bracketMatcherFindsThePartnerOfTheBracketBeforeTheCaret() throws Exception {
        f = EditorFixture.example();
        f.update();
        // "[zaehler]" is 9 characters, so the pair covers open to open+8.
        int open = f.offsetOf("[zaehler] >");
        PuppetEdBracketMatcher matcher = new PuppetEdBracketMatcher();
        // Caret just after the '[' gives anchor 1 in this matcher.
        assertEquals(new Region(open, 9), matcher.match(f.document, open + 1));
        assertEquals(1, matcher.getAnchor());
        // Caret just after the ']' gives the same region with anchor 0.
        assertEquals(new Region(open, 9), matcher.match(f.document, open + 9));
        assertEquals(0, matcher.getAnchor());
        // A caret inside the name, not next to a bracket, finds no pair.
        assertNull(matcher.match(f.document, open + 3));
        // A '(' or ')' that is no operator has no partner; it must not throw.
        assertNull(matcher.match(new Document("\tSET a (1)"), 10));
        assertNull(matcher.match(new Document("\tSLEEP (1+2)"), 8));
        assertNull(matcher.match(new Document("\tSLEEP (1+2)"), 12));
        // The parentheses at 4 and 12 enclose an operator expression, so the region is 4 with
        // length 9.
        assertEquals(new Region(4, 9), matcher.match(new Document("\tIF ([a] > 1) == 0"), 5));
        // Caret 14 comes just after the ']' at 13; the '[' sits at 6, so the length is 8.
        assertEquals(new Region(6, 8), matcher.match(new Document("\tEVAL [=(1+2)]"), 14));
    }

    @Test
    void typingPairsBracketsKeepsIndentationAndReindentsEnd() throws Exception {
        f = new EditorFixture("PUPPET p\nACTION a\n\tIF [x] = 1\n\tBEGIN\n\t\tSLEEP 1\n\nEND\nPUPPETEND\n");
        f.update();
        PuppetEdAutoEditStrategy strategy = (PuppetEdAutoEditStrategy) f.config.getAutoEditStrategies(f.viewer, IDocument.DEFAULT_CONTENT_TYPE)[0];
        // sleep is the offset of the "1" in "SLEEP 1".
        int sleep = f.offsetOf("1\n\nEND");
        DocumentCommand open = command(sleep, 0, "(");
        strategy.customizeDocumentCommand(f.document, open);
        // Typing '(' inserts the matching ')' into the document straight away and leaves the '('
        // in the command, so "SLEEP )1" means the '(' is still to come.
        assertEquals("SLEEP )1", f.document.get(sleep - 6, 8));
        // The command's caret lands on the inserted ')', between the pair.
        assertEquals(")", f.document.get(open.caretOffset, 1));
        DocumentCommand close = command(sleep, 0, ")");
        strategy.customizeDocumentCommand(f.document, close);
        // Typing ')' in front of the existing ')' grows the command to length 1, so it overwrites
        // the ')' instead of adding a second one.
        assertEquals(1, close.length);
        f.document.replace(sleep, 0, "(");
        DocumentCommand delete = command(sleep, 1, "");
        strategy.customizeDocumentCommand(f.document, delete);
        // Deleting a '(' whose ')' follows directly grows the deletion to 2, removing the pair.
        assertEquals(2, delete.length);

        DocumentCommand enter = command(f.offsetOf("\n\tIF"), 0, "\n");
        strategy.customizeDocumentCommand(f.document, enter);
        // Enter at the end of "ACTION a" indents the new line by one tab.
        assertEquals("\n\t", enter.text);

        // END is typed with three tabs on the empty line inside BEGIN.
        f.document.replace(f.offsetOf("\n\nEND") + 1, 0, "\t\t\tEND");
        f.update();
        // The model update re-indents END to the one tab of its IF, while the SLEEP line keeps the
        // "()" pair from above.
        assertTrue(f.document.get().contains("\t\tSLEEP ()1\n\tEND\nEND"));

        f.dispose();
        f = new EditorFixture("PUPPET p\nACTION a\n\tIF [x] == 1\n\n\t\tSLEEP 1\n\tEND\n\tSWITCH [x]\n\t\tCASE 1\n\t\t\tDO a\n\n\tEND\nEND\nPUPPETEND\n");
        f.update();
        // BEGIN is typed without a tab, and CASE with four tabs after DO a.
        f.document.replace(f.offsetOf("\n\n\t\tSLEEP") + 1, 0, "BEGIN");
        f.document.replace(f.offsetOf("DO a\n") + 5, 0, "\t\t\t\tCASE");
        f.update();
        // After the update, BEGIN takes its IF's indentation and CASE that of the CASE above it.
        assertTrue(f.document.get().contains("\tIF [x] == 1\n\tBEGIN\n"));
        assertTrue(f.document.get().contains("\t\t\tDO a\n\t\tCASE\n"));
    }

    @Test
    void selectingAnActionOrBlockCommandMarksItsPartners() throws Exception {
        f = EditorFixture.example();
        f.update();
        // The highlighter is driven by its selectionChanged method; the mock editor returns the
        // viewer as its selection provider.
        PuppetEdHighlighter highlighter = new PuppetEdHighlighter(f.editor);
        int call = f.offsetOf("DO antworten") + 3;
        // Selects the 9-character name "antworten" in the DO call.
        highlighter.selectionChanged(new SelectionChangedEvent(f.viewer, new TextSelection(f.document, call, 9)));
        Map marks = annotations("de.quaritor.puppeted.highlight.occurrence");
        assertEquals(2, marks.size());
        // Each mark is keyed by its position; the mark on the call has a text that starts with the
        // call and its line.
        assertTrue(((String) marks.get(new Position(call, 9))).startsWith("DO antworten\nLine: 17"));
        // The partner is the action's name, 7 characters after "ACTION ".
        assertTrue(marks.containsKey(new Position(f.offsetOf("ACTION antworten") + 7, 9)));

        int switchAt = f.offsetOf("SWITCH");
        highlighter.selectionChanged(new SelectionChangedEvent(f.viewer, new TextSelection(f.document, switchAt, 6)));
        // A block command gets no occurrence marks, only one block mark and helper marks for its
        // parts.
        assertTrue(annotations("de.quaritor.puppeted.highlight.occurrence").isEmpty());
        assertEquals(1, annotations("de.quaritor.puppeted.highlight.block").size());
        // The helper mark covers the 3 characters of the END that closes the SWITCH.
        assertTrue(annotations("de.quaritor.puppeted.highlight.blockhelper").containsKey(new Position(f.offsetOf("\tEND\n\tSLEEP") + 1, 3)));
    }

    @Test
    void outlineListsPuppetBlocksAndActionsFollowsTheModelAndSelectsInTheEditor() throws Exception {
        f = EditorFixture.example();
        f.update();
        PuppetEdOutlinePage page = new PuppetEdOutlinePage(f.editor);
        page.createControl(f.shell);
        Tree tree = (Tree) page.getControl();
        TreeItem puppet = tree.getItem(0);
        assertEquals("Pinocchio", puppet.getText());
        // The top item is the PUPPET block's name, and its children are the actions in document
        // order.
        assertEquals(List.of("begruessen", "antworten"), texts(puppet.getItems()));

        f.document.replace(f.offsetOf("\nPUPPETEND") + 1, 0, "ACTION neu\nEND\n");
        f.update();
        // The page is refreshed by hand, as updateModell would do.
        page.update();
        puppet = tree.getItem(0);
        assertEquals(List.of("begruessen", "antworten", "neu"), texts(puppet.getItems()));

        Block neu = (Block) puppet.getItem(2).getData();
        page.setSelection(new StructuredSelection(neu));
        // Selecting the node reveals the action's name: 7 characters past "ACTION ", with length
        // 3.
        verify(f.editor).selectAndReveal(f.offsetOf("ACTION neu") + 7, 3);
    }

    private RGB colourAt(int offset) {
        // Folding hides text in the widget, so the model offset is converted to a widget offset
        // first.
        StyleRange style = f.viewer.getTextWidget().getStyleRangeAtOffset(f.viewer.modelOffset2WidgetOffset(offset));
        return style.foreground.getRGB();
    }

    private static RGB rgb(IToken token) {
        // Every token carries a TextAttribute, so its foreground gives the colour that is
        // expected.
        return ((TextAttribute) token.getData()).getForeground().getRGB();
    }

    /**
     * Maps position to text for the annotations of one type; two annotations at the same position
     * would keep only the one seen last.
     */
    private Map annotations(String type) {
        Map found = new HashMap();
        IAnnotationModel model = f.viewer.getAnnotationModel();
        for (Iterator it = model.getAnnotationIterator(); it.hasNext();) {
            Annotation annotation = (Annotation) it.next();
            if (annotation.getType().equals(type))
                found.put(model.getPosition(annotation), annotation.getText());
        }
        return found;
    }

    /**
     * Returns the first fold that starts at the offset, or null when none does.
     */
    private static ProjectionAnnotation foldAt(ProjectionAnnotationModel model, int offset) {
        for (Iterator it = model.getAnnotationIterator(); it.hasNext();) {
            ProjectionAnnotation annotation = (ProjectionAnnotation) it.next();
            if (model.getPosition(annotation).getOffset() == offset)
                return annotation;
        }
        return null;
    }

    private String hover(int offset) {
        // Asks the hover the way the viewer does, with the zero-length region from getHoverRegion.
        return f.config.getTextHover(f.viewer, IDocument.DEFAULT_CONTENT_TYPE).getHoverInfo(f.viewer, new Region(offset, 0));
    }

    private static DocumentCommand command(int offset, int length, String text) {
        // DocumentCommand's constructor is not public, so an empty anonymous subclass is used.
        DocumentCommand command = new DocumentCommand() {
        };
        command.offset = offset;
        command.length = length;
        command.text = text;
        // -1 is the value that means the command does not move the caret, so a test can tell when
        // the strategy sets it.
        command.caretOffset = -1;
        return command;
    }

    private static List texts(TreeItem[] items) {
        List texts = new ArrayList();
        for (TreeItem item : items)
            texts.add(item.getText());
        return texts;
    }
}
