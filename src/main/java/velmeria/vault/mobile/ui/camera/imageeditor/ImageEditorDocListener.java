/*
 * Forwards editing start and end from DocEditingView to the fragment's view model. It sends
 * EditingChanged with true on start and false on end, fetching the view model on each event.
 */
package velmeria.vault.mobile.ui.camera.imageeditor;

import kotlin.reflect.KProperty;

import velmeria.vault.mobile.ui.camera.CameraAction;

public final class ImageEditorDocListener implements DocEditingView.Listener {
    public final ImageEditorFragment fragment;

    public ImageEditorDocListener(ImageEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditStart() {
        fragment.getViewModel().dispatch(new CameraAction.EditingChanged(true));
    }

    @Override
    public void onEditEnd() {
        fragment.getViewModel().dispatch(new CameraAction.EditingChanged(false));
    }
}
