/*
 * Content assist for the Puppet editor: each request asks the editor's current Modell for
 * proposals at the caret offset and returns them as an array. The six IMG_* icons are static and
 * shared by every processor, loaded by the first constructor call. Every other hook of the
 * interface returns null, so the processor offers only completion proposals.
 */
package de.quaritor.puppeted.editor;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Content assist of the Puppet editor: the proposals come from the editor's model for the
 * cursor's place. The IMG_* icons are loaded by the first processor, on the UI thread.
 */
public class PuppetEdCompletitionProcessor implements IContentAssistProcessor {

    /**
     * Shared by all processors and read by code outside this class; null until the first processor
     * is constructed.
     */
    public static Image IMG_ACTION;
    public static Image IMG_COMMAND;
    public static Image IMG_KEYWORD;
    public static Image IMG_GLOBVAR;
    public static Image IMG_LOCVAR;
    public static Image IMG_SETTING;

    private PuppetEditor fEditor;

    public PuppetEdCompletitionProcessor(PuppetEditor editor) {
        fEditor = editor;
        // IMG_ACTION alone stands for all six icons: they are set together, so a non-null
        // IMG_ACTION means the whole set is loaded.
        if (IMG_ACTION == null) {
            IMG_ACTION = createImage("action.png");
            IMG_COMMAND = createImage("command.png");
            IMG_KEYWORD = createImage("keyword.png");
            IMG_GLOBVAR = createImage("globvar.png");
            IMG_LOCVAR = createImage("locvar.png");
            IMG_SETTING = createImage("setting.png");
        }
    }

    private static Image createImage(String name) {
        // The path starts with a slash, so the icon is looked up from the classpath root under
        // /icons, not beside this class's package.
        return ImageDescriptor.createFromFile(PuppetEdCompletitionProcessor.class, "/icons/" + name).createImage();
    }

    /**
     * The caret offset goes to Modell.getProposals unchanged; a null list from the model becomes a
     * null array, which means no proposals.
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // The cast needs a source viewer; the viewers the editor and its tests use are
        // ProjectionViewers.
        List proposals = fEditor.getModell().getProposals((ISourceViewer) viewer, offset);
        if (proposals == null)
            return null;
        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /**
     * No typed character opens the proposal list on its own.
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
