/*
 * Builds every service of the Puppet editor's source viewer, and each one is handed the editor so
 * it can reach the editor's current Modell. Colouring runs through LineTokenScanner inside a
 * presentation reconciler made once and reused. A MonoReconciler with PuppetEdReconcilingStrategy
 * keeps the model up to date. Ruler hovers, auto edit, content assist and text hovers each get a
 * new instance per request. Hovers and proposal infos are rendered by
 * PuppetEdInformationPresenter. The static block sets the shared AbstractLine tokens once, when
 * the class is loaded.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.line.AbstractLine;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Joins the Puppet editor's parts to its source viewer: colouring through LineTokenScanner, the
 * model update through PuppetEdReconcilingStrategy, ruler and text hovers, auto edit and content
 * assist.
 */
public class PuppetEdConfiguration extends TextSourceViewerConfiguration {

    // Every token type gets its own Token before the first line is parsed, so the line classes
    // can tell them apart with equals.
    static {
        // Each token's colour is given in RGB. For example, commands are dark blue and bold,
        // comments are green and italic, and text outside a PUPPET block is grey.
        AbstractLine.TOKEN_COMMAND = token(0, 0, 192, SWT.BOLD);
        AbstractLine.TOKEN_STRUCTCOMMAND = token(127, 0, 85, SWT.BOLD);
        AbstractLine.TOKEN_OPERATOR = token(160, 80, 0, SWT.NORMAL);
        AbstractLine.TOKEN_UNDEFINED = token(0, 0, 0, SWT.NORMAL);
        AbstractLine.TOKEN_KEYWORD = token(0, 128, 128, SWT.BOLD);
        AbstractLine.TOKEN_DELIMITER = token(200, 0, 0, SWT.NORMAL);
        AbstractLine.TOKEN_COMMENT = token(63, 127, 95, SWT.ITALIC);
        AbstractLine.TOKEN_NOPUPPET = token(150, 150, 150, SWT.NORMAL);
        AbstractLine.TOKEN_VARIABLE = token(0, 100, 0, SWT.NORMAL);
        AbstractLine.TOKEN_GLOBALVARIABLE = token(0, 0, 255, SWT.ITALIC);
        AbstractLine.TOKEN_ACTION = token(128, 0, 128, SWT.BOLD);
        AbstractLine.TOKEN_DESCRIPTION = token(63, 95, 191, SWT.BOLD);
    }

    /**
     * The TextAttribute has a null background, so the viewer's own background shows through, and
     * it uses the SWT font style passed in (NORMAL, BOLD or ITALIC).
     */
    private static IToken token(int red, int green, int blue, int style) {
        return new Token(new TextAttribute(new Color(red, green, blue), null, style));
    }

    private PuppetEditor fEditor;

    private PresentationReconciler fPresentationReconciler;

    public PuppetEdConfiguration(PuppetEditor editor, IPreferenceStore store) {
        super(store);
        fEditor = editor;
    }

    /**
     * Built once, so the editor hands Modell the repairer that colours its viewer.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // Lazy and cached: later calls return the same reconciler whatever viewer is passed, so
        // the scanner and its repairer exist only once per configuration.
        if (fPresentationReconciler == null) {
            LineTokenScanner scanner = new LineTokenScanner();
            // The scanner gets the editor so it can reach the editor's model when it colours
            // lines.
            scanner.setEditor(fEditor);
            DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
            fPresentationReconciler = new PresentationReconciler();
            // A single DefaultDamagerRepairer both finds the damaged region and recolours it, and
            // only for the default content type, because the document has no other partitions.
            fPresentationReconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
            fPresentationReconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
        }
        return fPresentationReconciler;
    }

    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        // With incremental set to false, the MonoReconciler passes the whole document to the
        // strategy on each run, not just the changed region.
        return new MonoReconciler(new PuppetEdReconcilingStrategy(fEditor), false);
    }

    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new PuppetEdAnnotationHover(fEditor);
    }

    public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
        // This is the only auto-edit strategy, and it is used for every content type.
        return new IAutoEditStrategy[] { new PuppetEdAutoEditStrategy(fEditor) };
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(new PuppetEdCompletitionProcessor(fEditor), IDocument.DEFAULT_CONTENT_TYPE);
        // Proposals' additional info goes through the same creator as hovers, so it also renders
        // the markup.
        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
        return assistant;
    }

    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
        return new ITextHover() {
            public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
                // Only the offset counts. The model returns the text for the word under it, or
                // null where there is none, and then no hover is shown.
                return fEditor.getModell().getHoverText(hoverRegion.getOffset());
            }

            public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
                // A zero-length region at the mouse offset; the model works out for itself which
                // word the offset falls in.
                return new Region(offset, 0);
            }
        };
    }

    /**
     * Hovers and the proposals' additional info render the {b=..}, {i=..} and {nl} markup.
     */
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
        // Each call makes a new control for the given parent shell, with a presenter that turns
        // the markup into style ranges.
        return parent -> new DefaultInformationControl(parent, new PuppetEdInformationPresenter());
    }
}
