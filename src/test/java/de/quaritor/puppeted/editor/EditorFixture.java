/*
 * Test harness that links the editor's parts to a real ProjectionViewer in an SWT shell, the same
 * way PuppetEditor does. Because the editor is a mock, setModell and getModell are made to run the
 * real code so the model is stored in its field. The mock returns the viewer as its selection
 * provider, the configuration's presentation reconciler, and the viewer's projection annotation
 * model as adapter. The constructor installs the reconciler before it sets the document, so the
 * first text is coloured through the scanner. dispose() has to be called after each test to free
 * the shell.
 */
package de.quaritor.puppeted.editor;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.quaritor.puppeted.modell.Modell;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Joins the editor's parts on a real projection viewer as PuppetEditor does. The editor itself
 * needs a running workbench, so it is a mock that keeps its model and hands out the viewer's
 * projection model and the configuration's presentation reconciler.
 */
class EditorFixture {

    final Shell shell = new Shell(Display.getDefault());
    final ProjectionViewer viewer = new ProjectionViewer(shell, null, null, false, SWT.NONE);
    final PuppetEditor editor = mock(PuppetEditor.class);
    /**
     * The preference store is null here; the tests only use services that do not read it.
     */
    final PuppetEdConfiguration config = new PuppetEdConfiguration(editor, null);
    final Document document;

    EditorFixture(String text) {
        // Without real methods the mock would forget the model. getModell returns null until
        // setModell is called.
        doCallRealMethod().when(editor).setModell(any());
        doCallRealMethod().when(editor).getModell();
        when(editor.getSelectionProvider()).thenReturn(viewer);
        IPresentationReconciler reconciler = config.getPresentationReconciler(viewer);
        when(editor.getPresentationReconciler()).thenReturn(reconciler);
        // The reconciler has to be installed before setDocument, otherwise the first document
        // would not be damaged and repaired.
        reconciler.install(viewer);
        document = new Document(text);
        viewer.setDocument(document, new AnnotationModel());
        // Projection is turned on, as in createPartControl, so the projection annotation model
        // exists for the adapter below.
        viewer.doOperation(ProjectionViewer.TOGGLE);
        when(editor.getAdapter(ProjectionAnnotationModel.class)).thenReturn(viewer.getProjectionAnnotationModel());
    }

    static EditorFixture example() throws IOException {
        // The path is relative to the working directory, the project root.
        return new EditorFixture(Files.readString(Path.of("example/example.pup")));
    }

    /** What the reconciling strategy does through PuppetEditor.updateModell. */
    Modell update() {
        editor.getModell().update(viewer);
        return editor.getModell();
    }

    int offsetOf(String text) {
        // Returns the first occurrence of the text. A missing text throws, so a test fails loudly
        // instead of going on with -1.
        int offset = document.get().indexOf(text);
        if (offset < 0)
            throw new IllegalArgumentException(text);
        return offset;
    }

    void dispose() {
        shell.dispose();
    }
}
