/*
 * Keeps the editor's Modell current after edits. Every reconcile entry point, including the
 * initial one, leads to one private method that posts a Modell update to the UI thread and prints
 * how long the update took. setDocument creates a Modell only when the editor has none yet, so it
 * never replaces one made elsewhere, such as by the token scanner.
 */
package de.quaritor.puppeted.editor;

import de.quaritor.puppeted.modell.Modell;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.swt.widgets.Shell;

public class PuppetEdReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {
    
    private PuppetEditor fEditor;

    public PuppetEdReconcilingStrategy(PuppetEditor editor) {
        super();
        this.fEditor = editor;
    }

    /*
     * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.reconciler.DirtyRegion, org.eclipse.jface.text.IRegion)
     */
    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
        // Prints the dirty region's text; the update itself ignores both regions and rebuilds
        // through updateModell.
        System.out.println( dirtyRegion.getText());
        this.reconcile();
    }

    public void setDocument(IDocument document) {
        if (fEditor.getModell()==null) {
            fEditor.setModell(new Modell(fEditor, document));
        }
    }

    public void setProgressMonitor(IProgressMonitor monitor) {
    }

    public void reconcile(IRegion partition) {
        this.reconcile();
    }

    public void initialReconcile() {
        this.reconcile();
    }
    
    private void reconcile() {
        // No update is queued when the editor's shell is missing or disposed.
        final Shell shell = fEditor.getSite().getShell();
        if (shell    == null || shell.isDisposed())
            return;
        // asyncExec runs updateModell later on the display thread, so reconcile returns without
        // waiting for it.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                long mil = System.currentTimeMillis();
                fEditor.updateModell();
                System.out.println("Modellupdate in: " +(System.currentTimeMillis()-mil) + " milSek");
            }
        });
    }

}
