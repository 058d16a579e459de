package br.gov.tordetra.lannotix.recognizers;

import android.view.ViewTreeObserver;

import util.Logger;
import util.StringLookup;

// Listener de uso único: executa a ação após o próximo desenho e remove-se
class DrawOnceListener implements ViewTreeObserver.OnDrawListener {

	final GraphicOverlay overlay;
	final String text;
	final Runnable runnable;

	DrawOnceListener(GraphicOverlay overlay, String text, Runnable runnable) {
		this.overlay = overlay;
		this.text = text;
		this.runnable = runnable;
	}

	// remove-se do observador
	private void removeSelf() {
		overlay.getViewTreeObserver().removeOnDrawListener(this);
	}

	@Override
	public void onDraw() {
		overlay.post(() -> {
			removeSelf();
		});
		Logger.log(StringLookup.get("", "") + text + StringLookup.get("", ""));
		overlay.post(runnable);
	}

}
