/*
 * Eclipse text editor for Puppet files. The constructor writes the bracket-matching defaults once
 * and installs PuppetEdConfiguration, which links the viewer to the model. createPartControl adds
 * folding through ProjectionSupport and starts the highlighter. The editor holds the Modell of the
 * open document: updateModell refreshes it and then the outline, and getAdapter provides the
 * outline page and the projection adapters.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.Modell;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The Puppet editor. Its viewer folds, its configuration joins the model to the viewer, and it
 * holds the model of the open document.
 */
public class PuppetEditor extends TextEditor {

    private Modell fModell;

    private PuppetEdConfiguration fConfiguration;

    private ProjectionSupport fProjectionSupport;

    private PuppetEdOutlinePage fOutlinePage;

    public PuppetEditor() {
        super();
        // The defaults go into the shared editors preference store, and INIT_DONE makes sure they
        // are written only once, so later changes by the user are kept.
        IPreferenceStore store = EditorsUI.getPreferenceStore();
        if (!store.getBoolean(PuppetEdPrefConstants.INIT_DONE)) {
            store.setValue(PuppetEdPrefConstants.BRACKET_ENABLED, true);
            // Brackets are matched by default and drawn in mid grey, 128/128/128.
            PreferenceConverter.setValue(store, PuppetEdPrefConstants.BRACKET_COLOR, new RGB(128, 128, 128));
            store.setValue(PuppetEdPrefConstants.INIT_DONE, true);
        }
        fConfiguration = new PuppetEdConfiguration(this, getPreferenceStore());
        // The configuration has to be set before createPartControl, which builds the viewer from
        // it.
        setSourceViewerConfiguration(fConfiguration);
    }

    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // This cast works because createSourceViewer always creates a ProjectionViewer.
        ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
        fProjectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
        fProjectionSupport.install();
        // TOGGLE turns projection on; without it the viewer has no projection annotation model and
        // nothing can fold.
        viewer.doOperation(ProjectionViewer.TOGGLE);
        new PuppetEdHighlighter(this);
    }

    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
        // This call creates the decoration support and, through it, calls
        // configureSourceViewerDecorationSupport below.
        getSourceViewerDecorationSupport(viewer);
        return viewer;
    }

    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
        support.setCharacterPairMatcher(new PuppetEdBracketMatcher());
        // These preference keys are the ones the constructor sets defaults for.
        support.setMatchingCharacterPainterPreferenceKeys(PuppetEdPrefConstants.BRACKET_ENABLED, PuppetEdPrefConstants.BRACKET_COLOR);
        super.configureSourceViewerDecorationSupport(support);
    }

    public <T> T getAdapter(Class<T> required) {
        // The outline page is created on the first request and reused, so updateModell can refresh
        // the same page the Outline view shows.
        if (IContentOutlinePage.class.equals(required)) {
            if (fOutlinePage == null)
                fOutlinePage = new PuppetEdOutlinePage(this);
            return required.cast(fOutlinePage);
        }
        // Before createPartControl there is no projection support, so these adapters are skipped
        // until then.
        if (fProjectionSupport != null) {
            Object adapter = fProjectionSupport.getAdapter(getSourceViewer(), required);
            if (adapter != null)
                return required.cast(adapter);
        }
        return super.getAdapter(required);
    }

    public Modell getModell() {
        return fModell;
    }

    public void setModell(Modell modell) {
        fModell = modell;
    }

    /**
     * Brings the model, and the outline that shows it, up to date with the document.
     */
    public void updateModell() {
        // Does nothing until a model is set and the viewer exists.
        if (fModell == null || getSourceViewer() == null)
            return;
        fModell.update(getSourceViewer());
        if (fOutlinePage != null)
            fOutlinePage.update();
    }

    /**
     * Gives the same cached reconciler that colours this editor's viewer.
     */
    public IPresentationReconciler getPresentationReconciler() {
        return fConfiguration.getPresentationReconciler(getSourceViewer());
    }
}
