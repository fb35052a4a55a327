/*
 * Tests the model behind a puppet-script editor. Each test builds a Modell over a JFace Document
 * through parse, then checks one thing: the block tree's type codes, the syntax problems collected
 * from PUPPET blocks, the completion proposals at chosen offsets, or the info texts. The helpers
 * flatten results into strings, lists and sorted maps, so a whole outcome compares in one
 * assertEquals. The document field is shared state that problems reads back to turn positions into
 * line numbers and flagged text.
 */
package de.quaritor.puppeted.modell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quaritor.puppeted.editor.PuppetEdConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the editor's jobs rest on: the block tree, the syntax checks, the proposal lists and
 * the info texts.
 */
class ModellRulesTest {

    /**
     * Runs once before all tests, so token types are set up before any text is parsed.
     */
    @BeforeAll
    static void tokens() {
        // the editor's configuration gives every token type its own token
        new PuppetEdConfiguration(null, null);
    }

    /**
     * Kept so problems can map positions back to text, and so the proposal test can edit the same
     * document the model reads.
     */
    private Document document;

    private Modell parse(String text) {
        document = new Document(text);
        Modell modell = new Modell(null, document);
        // Blocks are built first and variables read second; every test parses through this one
        // sequence.
        modell.updateBlocks();
        modell.updateVariables(null);
        return modell;
    }

    @Test
    void parsesTheExampleIntoItsBlockTreeWithItsOneSyntaxError() throws Exception {
        Modell modell = parse(Files.readString(Path.of("example/example.pup")));
        // Type codes joined by spaces: three top-level blocks, with the puppet block at index 1.
        assertEquals("1 2 1", types(modell.children));
        Block puppet = (Block) modell.children.get(1);
        assertEquals("Pinocchio", puppet.getName());
        assertEquals("3 3", types(puppet.children));
        Block greet = (Block) puppet.children.get(0);
        Block answer = (Block) puppet.children.get(1);
        assertEquals("begruessen", greet.getName());
        assertEquals("6", types(greet.children));
        assertEquals("7", types(answer.children));
        assertEquals("8 8", types(((Block) answer.children.get(0)).children));
        assertEquals(Map.of("29 zehn", "Integer erwartet."), problems(modell));
    }

    @Test
    void blockRulesReportMissingEndsMisplacedAndUnknownCommands() throws Exception {
        Modell modell = parse("PUPPET p\nLOGIN: ON\nSLEEP 1\nACTION a\n\tIF [x] == 1\nEND\nACTION b\n\tFOO\n\tSWITCH [x]\n"
                + "\t\tSLEEP 1\n\t\tCASE 1\n\t\t\tDO a\n\t\tCASE 2\n\t\t\tSLEEP 2\n\t\tEND\n\tEND\nEND\nACTION c\n\tIF [x] == 2\nPUPPETEND\n");
        // A whole flagged line keeps its newline in the key, e.g. "4 ACTION a\n" marks the header
        // of the ACTION that lacks its END.
        Map expected = new TreeMap();
        expected.put("3 SLEEP", "´SLEEP´ ist nicht erlaubt in ´PUPPET´.");
        expected.put("4 ACTION a\n", "Schließendes ´END´ fehlt.");
        expected.put("6 END", "Öffnendes ´BEGIN´ fehlt.");
        expected.put("8 FOO", "Unbekannter Befehl ´FOO´");
        // The "warning " prefix is added by problems; this SLEEP sits in the SWITCH before its
        // first CASE.
        expected.put("10 SLEEP", "warning Dieser Befehl wird immer ausgeführt.");
        expected.put("18 ACTION c\n", "Schließendes ´END´ fehlt.");
        expected.put("19 IF [x] == 2\n", "Bedingte Anweisung fehlt.");
        assertEquals(expected, problems(modell));
    }

    @Test
    void proposalsFollowTheBlockTypeAndThePrefix() throws Exception {
        String text = "Text\nPUPPET p\nLOGIN: ON\n\nACTION a\n\tSL\n\tDO \n\tSWITCH [x]\n\t\tCA\n\tEND\nEND\nPUPPETEND\nText\n";
        Modell modell = parse(text);
        // Offset 0 lies in the plain text before PUPPET, where PUPPET is the only proposal.
        assertEquals(List.of("PUPPET"), displays(modell, 0));
        // The empty line inside the PUPPET block, after LOGIN: was already given.
        List puppet = displays(modell, text.indexOf("\n\nACTION") + 1);
        assertTrue(puppet.contains("ACTION") && puppet.contains("PUPPETEND") && puppet.contains("LOGOUT:"));
        assertTrue(!puppet.contains("LOGIN:") && !puppet.contains("SET"));
        // The cursor sits right after "SL", so that prefix narrows the list to SLEEP.
        assertEquals(List.of("SLEEP"), displays(modell, text.indexOf("SL") + 2));
        // After "DO " the proposals are action names, here only a.
        assertEquals(List.of("a"), displays(modell, text.indexOf("DO ") + 3));
        assertEquals(List.of("CASE", "CASEALL"), displays(modell, text.indexOf("CA\n") + 2));
        // the edited line's slot stays empty until the model is rebuilt
        document.replace(0, 4, "Test");
        assertEquals(puppet, displays(modell, text.indexOf("\n\nACTION") + 1));
        document.replace(text.indexOf("\tSL"), 3, "\tCA");
        modell.updateBlocks();
        // Once rebuilt, the line reads "CA" inside the ACTION block, where nothing matches.
        assertEquals(List.of(), displays(modell, text.indexOf("\tSL") + 3));
        // In the text after PUPPETEND the result is null rather than empty, so displays, which
        // would iterate it, is not used here.
        assertNull(modell.getProposals(null, text.length() - 1));
    }

    @Test
    void infosCoverEveryCommandAndSettingAndComeFromActionAndVariableComments() throws Exception {
        for (String command : PuppetCode.commandTab)
            assertNotNull(PuppetCode.getInfo("Syntax.comand." + command), command);
        for (String setting : PuppetCode.settingTab)
            assertNotNull(PuppetCode.getInfo("Syntax.setting." + setting.replace(":", "")), setting);
        assertNull(PuppetCode.getInfo("Syntax.comand.NOTHING"));

        // Comments of the form "# @ACTION name: text" and "# @GLOBAL_VARIABLE name: text" supply
        // the infos.
        Modell modell = parse("# @ACTION gruss: Sagt hallo.\n# @GLOBAL_VARIABLE liste[]: Eine Liste.\nPUPPET p\nPUPPETEND\n");
        assertEquals("Sagt hallo.", modell.getActionInfo("gruss"));
        // Lookup is by the exact name, so the prefix "gru" finds nothing.
        assertNull(modell.getActionInfo("gru"));
        assertEquals("Eine Liste.", modell.getVarInfo("liste[]"));
        assertEquals(Map.of("gruss", "Sagt hallo."), modell.getActionInfos());
    }

    private static String types(List blocks) {
        String s = "";
        for (Iterator it = blocks.iterator(); it.hasNext();)
            s += (s.isEmpty() ? "" : " ") + ((Block) it.next()).getType();
        return s;
    }

    private Map problems(Modell modell) throws BadLocationException {
        HashMap found = new HashMap();
        for (Iterator it = modell.children.iterator(); it.hasNext();) {
            Block block = (Block) it.next();
            // Only PUPPET blocks collect problems; the text blocks around them are skipped.
            if (block.getType() == Block.PUPPET)
                block.getProblems(found);
        }
        Map problems = new TreeMap();
        for (Iterator it = found.keySet().iterator(); it.hasNext();) {
            Position pos = (Position) it.next();
            PuppetSyntaxException e = (PuppetSyntaxException) found.get(pos);
            String kind = e.getType().endsWith("warning") ? "warning " : "";
            // getLineOfOffset counts from zero, so one is added to match editor line numbers.
            problems.put((document.getLineOfOffset(pos.offset) + 1) + " " + document.get(pos.offset, pos.length), kind + e.getMessage());
        }
        return problems;
    }

    private static List displays(Modell modell, int offset) {
        List displays = new ArrayList();
        for (Iterator it = modell.getProposals(null, offset).iterator(); it.hasNext();)
            displays.add(((ICompletionProposal) it.next()).getDisplayString());
        return displays;
    }
}
