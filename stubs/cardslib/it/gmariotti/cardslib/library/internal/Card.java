// Stand-in for the card library's Card (the library is not served): a card made in a context.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	private final Context context;

	public Card(Context context) {
		this.context = context;
	}

	/** The card's context. */
	public Context getContext() {
		return context;
	}
}
