// Stand-in for the card library's CardHeader: a title and the layout that shows it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public final int layout;
	/** The title. */
	protected String mTitle;

	/**
	 * The context argument is ignored here, while cardslib's CardHeader keeps it.
	 */
	public CardHeader(Context context, int layout) {
		this.layout = layout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Fills the header's inflated layout. */
	public void setupInnerViewElements(View view) {
	}
}
